// Password reset pages: asks for a link by mail (resetpassword.requestlink) or, on the page of a
// link, saves the new password (resetpassword.savenew).
document.addEventListener( "DOMContentLoaded", function() {
    var resetPath = document.querySelector( "base" ).href.replace( /\/?$/, "/" );
    var message = document.getElementById( "passwordreset-message" );
    function call( method, payload, done ) {
        fetch( resetPath + "?method=" + method, { method: "POST", headers: { "Content-Type": "application/json" },
            body: JSON.stringify( payload ) } ).then( function( response ) {
            return response.text().then( function( text ) {
                if( !response.ok ) {
                    var data = text ? JSON.parse( text ) : null;
                    throw new Error( data && data.json ? JSON.parse( data.json ) : response.statusText );
                }
                message.textContent = done;
            } );
        } ).catch( function( error ) { message.textContent = error.message; } );
    }
    var requestForm = document.getElementById( "passwordreset-form" );
    if( requestForm ) {
        requestForm.addEventListener( "submit", function( event ) {
            event.preventDefault();
            call( "resetpassword.requestlink", { name: document.getElementById( "passwordreset-name" ).value },
                "If an account with an email address matches, a link to choose a new password was sent to it." );
        } );
    }
    var tokenForm = document.getElementById( "passwordresettoken-form" );
    if( tokenForm ) {
        tokenForm.addEventListener( "submit", function( event ) {
            event.preventDefault();
            call( "resetpassword.savenew", { token: tokenForm.getAttribute( "data-token" ),
                password: document.getElementById( "passwordreset-password" ).value,
                repeat: document.getElementById( "passwordreset-repeat" ).value },
                "The new password was saved. You can log in with it now." );
        } );
    }
} );

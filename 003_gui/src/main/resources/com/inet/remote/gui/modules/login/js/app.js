// Login page: lists the logins through login_getauthenticationdescriptions and logs in with user
// name and password through login_execute. The sign-up link shows while sign-up is on.
document.addEventListener( "DOMContentLoaded", function() {
    var loginPath = document.querySelector( "base" ).href.replace( /\/?$/, "/" );
    function call( method, payload ) {
        return fetch( loginPath + "?method=" + method, { method: "POST", headers: { "Content-Type": "application/json" },
            body: payload ? JSON.stringify( payload ) : undefined } )
            .then( function( response ) {
                return response.text().then( function( text ) {
                    var data = text ? JSON.parse( text ) : null;
                    if( !response.ok ) {
                        throw new Error( data && data.json ? JSON.parse( data.json ) : response.statusText );
                    }
                    return data;
                } );
            } );
    }
    call( "login_getauthenticationdescriptions" ).then( function( data ) {
        var list = document.getElementById( "login-providers" );
        data.authentications.forEach( function( auth ) {
            var item = document.createElement( "li" );
            var icon = document.createElement( "img" );
            icon.src = loginPath + "?method=authenticationicon&provider=" + encodeURIComponent( auth.provider )
                + "&logintype=" + encodeURIComponent( auth.logintype );
            icon.alt = "";
            icon.width = 16;
            var link = document.createElement( "a" );
            link.href = loginPath + encodeURIComponent( auth.logintype );
            link.textContent = auth.displayName;
            item.appendChild( icon );
            item.appendChild( link );
            list.appendChild( item );
        } );
        document.getElementById( "login-reset" ).hidden = !data.canResetPassword;
    } );
    var signup = document.getElementById( "login-signup" );
    signup.hidden = signup.getAttribute( "data-active" ) !== "true";
    document.getElementById( "login-form" ).addEventListener( "submit", function( event ) {
        event.preventDefault();
        var name = document.getElementById( "login-name" ).value;
        var password = document.getElementById( "login-password" ).value;
        var token = btoa( unescape( encodeURIComponent( name + ":" + password ) ) );
        call( "login_execute", { loginAuthToken: token } )
            .then( function() { location.href = new URL( "..", loginPath ).href; } )
            .catch( function( error ) { document.getElementById( "login-message" ).textContent = error.message; } );
    } );
} );

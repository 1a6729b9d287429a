// Sign-up page: lists the logins to sign up with through login_getsignupauthenticationdescriptions.
// The own login (user name and password) opens the account form, any other signs up at
// /signup/<login>.
document.addEventListener( "DOMContentLoaded", function() {
    var signupPath = document.querySelector( "base" ).href.replace( /\/?$/, "/" );
    fetch( signupPath + "?method=login_getsignupauthenticationdescriptions", { method: "POST",
        headers: { "Content-Type": "application/json" }, body: JSON.stringify( { createAccount: true } ) } )
        .then( function( response ) {
            return response.json().then( function( data ) {
                if( !response.ok ) {
                    throw new Error( data.json ? JSON.parse( data.json ) : response.statusText );
                }
                var list = document.getElementById( "signup-logins" );
                data.authentications.forEach( function( auth ) {
                    var link = document.createElement( "a" );
                    link.href = signupPath + ( auth.logintype === "product" ? "signupform.html" : encodeURIComponent( auth.logintype ) );
                    link.textContent = auth.displayName;
                    var item = document.createElement( "li" );
                    item.appendChild( link );
                    list.appendChild( item );
                } );
            } );
        } )
        .catch( function( error ) { document.getElementById( "signup-message" ).textContent = error.message; } );
} );

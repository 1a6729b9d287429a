// Basic sign-up page: posts user name and password as the sign-up token to /signup/<provider>,
// which checks them with that login and shows the result.
document.addEventListener( "DOMContentLoaded", function() {
    var form = document.getElementById( "signupbasic-form" );
    var failure = document.getElementById( "signupbasic-failure" );
    failure.hidden = failure.getAttribute( "data-failure" ) !== "true";
    form.action = "../signup/" + encodeURIComponent( form.getAttribute( "data-provider" ) );
    form.addEventListener( "submit", function() {
        document.getElementById( "signupbasic-token" ).value = document.getElementById( "signupbasic-name" ).value + ":"
            + document.getElementById( "signupbasic-password" ).value;
    } );
} );

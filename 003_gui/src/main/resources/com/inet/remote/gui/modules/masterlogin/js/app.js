// Master password login page: the form posts the password to the requested page; a failed login
// comes back with the failure flag set.
document.addEventListener( "DOMContentLoaded", function() {
    var failure = document.getElementById( "masterlogin-failure" );
    failure.hidden = failure.getAttribute( "data-failure" ) !== "true";
} );

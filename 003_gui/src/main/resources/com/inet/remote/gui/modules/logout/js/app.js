// Logout page: logs out through the service method logout, then opens the start page.
document.addEventListener( "DOMContentLoaded", function() {
    var logoutPath = document.querySelector( "base" ).href.replace( /\/?$/, "/" );
    fetch( logoutPath + "?method=logout", { method: "POST" } ).then( function() {
        document.getElementById( "logout-message" ).textContent = "You are logged out.";
        location.href = new URL( "..", logoutPath ).href;
    } );
} );

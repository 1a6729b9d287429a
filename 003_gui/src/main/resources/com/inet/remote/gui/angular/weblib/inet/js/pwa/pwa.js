// App installation: the browser's install prompt is offered only where the page allows it
// (data-pwaprompt, from the PWA prompt filter of the configuration); build [[build_version]].
window.addEventListener( "beforeinstallprompt", function( event ) {
    if( document.body.getAttribute( "data-pwaprompt" ) !== "true" ) {
        event.preventDefault();
    }
} );

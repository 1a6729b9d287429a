// Data source page: shows the data source module (/datasource.embedded) in the page's frame.
document.addEventListener( "DOMContentLoaded", function() {
    var frame = document.getElementById( "datasource-frame" );
    if( frame ) {
        frame.src = new URL( "../datasource.embedded?embedded=true", document.querySelector( "base" ).href.replace( /\/?$/, "/" ) ).href;
    }
} );

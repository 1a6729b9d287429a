// Start page: lists the modules through the service method loadModules, priority modules first.
document.addEventListener( "DOMContentLoaded", function() {
    fetch( "?method=loadModules", { method: "POST", headers: { "Content-Type": "application/json" } } )
        .then( function( response ) { return response.json(); } )
        .then( function( data ) {
            var list = document.getElementById( "modules" );
            data.priorityModules.concat( data.otherModules ).forEach( function( module ) {
                var link = document.createElement( "a" );
                link.href = "../" + module.path.substring( 1 ) + "/";
                link.textContent = module.name;
                var item = document.createElement( "li" );
                item.appendChild( link );
                list.appendChild( item );
            } );
        } )
        .catch( function( error ) { document.getElementById( "start-error" ).textContent = error; } );
} );

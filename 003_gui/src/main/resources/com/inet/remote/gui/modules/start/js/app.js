// Start page: lists the modules through the service method loadModules, priority modules first,
// lets the user move one up or down and saves the order through saveModules.
document.addEventListener( "DOMContentLoaded", function() {
    var modules = [], priorityCount = 0;
    function call( method, payload ) {
        return fetch( "?method=" + method, { method: "POST", headers: { "Content-Type": "application/json" },
            body: payload ? JSON.stringify( payload ) : undefined } )
            .then( function( response ) {
                if( !response.ok ) {
                    throw new Error( response.statusText );
                }
                return response.text();
            } )
            .then( function( text ) { return text ? JSON.parse( text ) : null; } );
    }
    function showError( error ) {
        document.getElementById( "start-error" ).textContent = error;
    }
    function move( index, step ) {
        var module = modules.splice( index, 1 )[0];
        modules.splice( index + step, 0, module );
        render();
        var paths = modules.map( function( m ) { return m.path; } );
        call( "saveModules", { priorityModules: paths.slice( 0, priorityCount ), otherModules: paths.slice( priorityCount ) } )
            .catch( showError );
    }
    function button( text, index, step ) {
        var b = document.createElement( "button" );
        b.textContent = text;
        b.disabled = index + step < 0 || index + step >= modules.length;
        b.addEventListener( "click", function() { move( index, step ); } );
        return b;
    }
    function render() {
        var list = document.getElementById( "modules" );
        list.textContent = "";
        modules.forEach( function( module, index ) {
            var link = document.createElement( "a" );
            link.href = "../" + module.path.substring( 1 ) + "/";
            link.textContent = module.name;
            var item = document.createElement( "li" );
            item.appendChild( link );
            item.appendChild( button( "Up", index, -1 ) );
            item.appendChild( button( "Down", index, 1 ) );
            list.appendChild( item );
        } );
    }
    call( "loadModules" ).then( function( data ) {
        modules = data.priorityModules.concat( data.otherModules );
        priorityCount = data.priorityModules.length;
        render();
    } ).catch( showError );
} );

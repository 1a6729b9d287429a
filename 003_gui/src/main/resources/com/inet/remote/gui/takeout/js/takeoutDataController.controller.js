// Take-out page: lists the summaries that takeoutdata gives for the current user.
document.addEventListener( "DOMContentLoaded", function() {
    var request = { userid: document.body.getAttribute( "data-userid" ) };
    fetch( "?method=takeoutdata", { method: "POST", headers: { "Content-Type": "application/json" }, body: JSON.stringify( request ) } )
        .then( function( response ) { return response.json(); } )
        .then( function( data ) {
            if( data.cmd === "error" ) {
                throw JSON.parse( data.json );
            }
            document.getElementById( "takeout-name" ).textContent = data.displayName;
            var list = document.getElementById( "takeout-data" );
            ( data.description || [] ).forEach( function( block ) {
                var title = document.createElement( "h2" );
                title.textContent = block.displayName;
                var entries = document.createElement( "dl" );
                ( block.entries || [] ).forEach( function( entry ) {
                    var label = document.createElement( "dt" );
                    label.textContent = entry.sumTitle;
                    var values = document.createElement( "dd" );
                    values.textContent = entry.sumValues.map( function( value ) {
                        return entry.sumType === "Date" ? new Date( value ).toLocaleString() : value;
                    } ).join( ", " );
                    entries.appendChild( label );
                    entries.appendChild( values );
                } );
                list.appendChild( title );
                list.appendChild( entries );
            } );
        } )
        .catch( function( error ) { document.getElementById( "takeout-error" ).textContent = error; } );
} );

// Stand-in script of the UploadSelect peer: posts the chosen file to the upload service, then
// synchronizes the client so that it shows what the upload listener changed.
EchoUploadSelect = {
    send: function( id, uri ) {
        var file = document.getElementById( id + "_file" ).files[0];
        var request = new XMLHttpRequest();
        request.open( "POST", uri + "&name=" + encodeURIComponent( file ? file.name : "" ) + "&type=" + encodeURIComponent( file ? file.type : "" ) );
        request.onload = function() {
            EchoServerTransaction.connect();
        };
        request.send( file ? file : "" );
    }
};

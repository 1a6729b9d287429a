// AdHoc module page: the wizard runs in the embedded frame (/adhoc.embedded); the frame fills the
// height of the window below its top.
document.addEventListener( "DOMContentLoaded", function() {
    var frame = document.getElementById( "adhoc-embedded" );
    function fit() {
        frame.style.height = Math.max( 300, window.innerHeight - frame.getBoundingClientRect().top - 40 ) + "px";
    }
    window.addEventListener( "resize", fit );
    fit();
} );

/* Height of a component for the server: a click on the button first sends the height of the component "dhid" as the property "determinedHeight". */
HeightDetermineButton = {
    MessageProcessor: {
        process: function(messagePartElement) {
            function init(element, heightId) {
                // the capturing listener runs before the button's own click sends its action
                element.addEventListener("click", function(e) {
                    var measured = document.getElementById(heightId);
                    if (measured) {
                        EchoClientMessage.setPropertyValue(element.id, "determinedHeight", measured.offsetHeight + "px");
                    }
                }, true);
            }
            // "dispose" needs nothing: the listener goes with the removed element
            for (var part = messagePartElement.firstChild; part; part = part.nextSibling) {
                if (part.nodeType != 1 || part.tagName != "init") {
                    continue;
                }
                for (var item = part.firstChild; item; item = item.nextSibling) {
                    var element = document.getElementById(item.getAttribute("eid"));
                    if (element) {
                        init(element, part.getAttribute("dhid"));
                    }
                }
            }
        }
    }
};

/* Double clicks of a button: a double click on the element sends the action "dblclick" to the server. */
DblClickButton = {
    MessageProcessor: {
        process: function(messagePartElement) {
            for (var part = messagePartElement.firstChild; part; part = part.nextSibling) {
                if (part.nodeType != 1 || part.tagName != "init") {
                    continue;
                }
                for (var item = part.firstChild; item; item = item.nextSibling) {
                    var elementId = item.getAttribute("eid");
                    var element = document.getElementById(elementId);
                    if (element) {
                        element.addEventListener("dblclick", function(e) {
                            if (EchoClientEngine.verifyInput(this.id)) {
                                EchoClientMessage.setActionValue(this.id, "dblclick");
                                EchoServerTransaction.connect();
                            }
                        });
                    }
                }
            }
        }
    }
};

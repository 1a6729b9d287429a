/* Double clicks of a button: a double click on the element sends the action "dblclick" to the server. */
DblClickButton = {
    MessageProcessor: {
        process: function(messagePartElement) {
            // the clicks before a double click start a server transaction: send when it has ended
            function send(elementId) {
                if (EchoServerTransaction.active) {
                    window.setTimeout(function() { send(elementId); }, 50);
                } else if (EchoClientEngine.verifyInput(elementId)) {
                    EchoClientMessage.setActionValue(elementId, "dblclick");
                    EchoServerTransaction.connect();
                }
            }
            if (!DblClickButton.listening) {
                DblClickButton.listening = true;
                document.addEventListener("dblclick", function(e) {
                    var last = DblClickButton.lastClick;
                    if (last && Date.now() - last.time < 1000) {
                        DblClickButton.lastClick = null;
                        send(last.id);
                    }
                }, true);
            }
            for (var part = messagePartElement.firstChild; part; part = part.nextSibling) {
                if (part.nodeType != 1 || part.tagName != "init") {
                    continue;
                }
                for (var item = part.firstChild; item; item = item.nextSibling) {
                    var elementId = item.getAttribute("eid");
                    var element = document.getElementById(elementId);
                    if (element) {
                        // The first click starts a server transaction whose wait layer covers the
                        // page, so the double click lands on that layer: the element remembers its
                        // click and the page's double click is sent for it.
                        element.addEventListener("click", function(e) {
                            DblClickButton.lastClick = { id: this.id, time: Date.now() };
                        }, true);
                    }
                }
            }
        }
    }
};

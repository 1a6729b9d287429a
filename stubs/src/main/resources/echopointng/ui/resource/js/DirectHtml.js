/* Stand-in client part of the EchoPointNG DirectHtml peer: puts the HTML of each item into its element. */
DirectHtml = {
    MessageProcessor: {
        process: function(messagePartElement) {
            for (var part = messagePartElement.firstChild; part; part = part.nextSibling) {
                for (var item = part.firstChild; item; item = item.nextSibling) {
                    var element = item.nodeType == 1 ? document.getElementById(item.getAttribute("eid")) : null;
                    if (element) {
                        element.innerHTML = item.getAttribute("html");
                    }
                }
            }
        }
    }
};

/* Mouse over preview: while the mouse is over a target, the label shows the target's image and the target gets a border of its color. */
EchoMouseOverTarget = {
    MessageProcessor: {
        process: function(messagePartElement) {
            for (var part = messagePartElement.firstChild; part; part = part.nextSibling) {
                if (part.nodeType != 1 || part.tagName != "init") {
                    continue;
                }
                var targets = part.getAttribute("overTargets");
                for (var item = part.firstChild; item; item = item.nextSibling) {
                    EchoMouseOverTarget.init(document.getElementById(item.getAttribute("eid")), targets);
                }
            }
        }
    },

    init: function(label, targets) {
        if (!label || !targets) {
            return;
        }
        var img = label.tagName == "IMG" ? label : label.getElementsByTagName("img")[0];
        if (!img) {
            return;
        }
        var original = img.src;
        var entries = targets.split("|");
        for (var i = 0; i < entries.length; i++) {
            var parts = entries[i].split("=");
            var target = document.getElementById(parts[0]);
            if (!target) {
                continue;
            }
            (function(target, color, uri) {
                target.addEventListener("mouseover", function() {
                    img.src = uri;
                    target.style.outline = "1px solid " + color;
                });
                target.addEventListener("mouseout", function() {
                    img.src = original;
                    target.style.outline = "";
                });
            })(target, parts[1], parts.slice(2).join("="));
        }
    }
};

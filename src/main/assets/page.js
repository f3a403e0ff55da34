/* Injected after a downloaded page has loaded (PageActivity): drops the fixed sizes of pictures,
   videos and frames so that css/base.css can fit them to the screen width.
   Injected as a javascript: URL, so: no line comments, every statement ends with a semicolon. */
(function () {
    var tags = ['img', 'video', 'iframe', 'embed', 'object', 'table'];
    for (var t = 0; t < tags.length; t++) {
        var nodes = document.getElementsByTagName(tags[t]);
        for (var i = 0; i < nodes.length; i++) {
            nodes[i].removeAttribute('width');
            nodes[i].removeAttribute('height');
            nodes[i].style.width = '';
            nodes[i].style.height = '';
        }
    }
})();

/* Injected after page.js: tells the user through the Android bridge when the downloaded page has
   nothing to show. Injected as a javascript: URL, so: no line comments, statements end with ';'. */
(function () {
    var box = document.querySelector('.page-content');
    var text = box ? (box.innerText || box.textContent || '') : '';
    var media = box ? box.querySelectorAll('img, video, iframe, embed, object').length : 0;
    if (text.replace(/\s+/g, '').length === 0 && media === 0 && window.Android) {
        window.Android.showToast('页面没有内容');
    }
})();

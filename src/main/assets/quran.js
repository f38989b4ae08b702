// The page's script: Java sets its styles, scale, last page and highlight; taps, presses, swipes
// and pinches go to Java through the JSInterface bridge.
var trFontRatio = 100, qrFontRatio = 1.0, lastPage = 604, selected = 0, scale = 30;

function makeVisible() {
    document.body.style.visibility = 'visible';
}

function addTransStyleString(css) {
    var style = document.getElementById('transStyle');
    if (!style) {
        style = document.head.appendChild(document.createElement('style'));
        style.id = 'transStyle';
    }
    style.textContent = css;
}

function scaleFont(size) {
    scale = parseFloat(size);
    document.body.style.fontSize = (scale * qrFontRatio) + 'px';
}

function highlight(id) {
    var old = document.getElementById(String(selected)), ayat = document.getElementById(String(id));
    if (old) old.style.backgroundColor = '';
    if (ayat) ayat.style.backgroundColor = '#FFF59D';
    selected = id;
}

// A swipe to the right turns to the next page (the mushaf reads right to left), to the left to the previous.
function turnPage(step) {
    var data = document.body.dataset;
    if (step > 0 && parseInt(data.page) >= lastPage) {
        JSInterface.doToast('Last page');
        return;
    }
    var ayat = step > 0 ? parseInt(data.last) + 1 : parseInt(data.first) - 1;
    if (ayat >= 1 && ayat <= 6236) JSInterface.gotoAyaPage(String(ayat));
}

var startX = 0, startDistance = 0, pressTimer = null, pressed = false;

function distance(touches) {
    return Math.hypot(touches[0].clientX - touches[1].clientX, touches[0].clientY - touches[1].clientY);
}

document.addEventListener('DOMContentLoaded', function () {
    JSInterface.setInit();
    document.body.addEventListener('touchstart', function (e) {
        startX = e.touches[0].clientX;
        if (e.touches.length == 2) startDistance = distance(e.touches);
        var ayat = e.target.closest('.ayat');
        pressed = false;
        if (ayat) pressTimer = setTimeout(function () {
            pressed = true;
            JSInterface.jsShareAyat(ayat.textContent);
            JSInterface.showMenu(1, ayat.id);
            JSInterface.showPopupMenu(String(Math.round(startX)), String(Math.round(e.touches[0].clientY)));
        }, 600);
    });
    document.body.addEventListener('touchmove', function (e) {
        clearTimeout(pressTimer);
        if (e.touches.length == 2 && startDistance > 0) scaleFont(scale * distance(e.touches) / startDistance);
    });
    document.body.addEventListener('touchend', function (e) {
        clearTimeout(pressTimer);
        if (startDistance > 0) {
            startDistance = 0;
            JSInterface.saveScale(String(scale));
            return;
        }
        var dx = e.changedTouches[0].clientX - startX;
        if (Math.abs(dx) > 80) turnPage(dx > 0 ? 1 : -1);
    });
    document.body.addEventListener('click', function (e) {
        var ayat = e.target.closest('.ayat');
        if (pressed) return;
        if (ayat) JSInterface.test(ayat.id);
        else JSInterface.qmOnClick();
    });
    document.body.addEventListener('dblclick', function () {
        JSInterface.showMenu(2, '0');
    });
    // Scrolling hides the bars while reading, but not while the recitation plays.
    window.addEventListener('scroll', function () {
        if (!JSInterface.isPlaying()) JSInterface.showMenu(0, '0');
    });
});

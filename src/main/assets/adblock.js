// Ads the user blocks by hand: blockAdAt(x, y, domain) hides the element at a point of the page and hands it to
// adBlocker.blockAd, which stores it; autoBlockUserAd(tid, tn, src, href, cotent) hides a stored one again.
function wzdqAdValue(s) {
    return s && s != 'null' ? String(s) : '';
}

function autoBlockUserAd(tid, tn, src, href, cotent) {
    tid = wzdqAdValue(tid); tn = wzdqAdValue(tn); src = wzdqAdValue(src); href = wzdqAdValue(href); cotent = wzdqAdValue(cotent);
    var list = tid ? [document.getElementById(tid)] : document.getElementsByTagName(tn || '*');
    for (var i = 0; i < list.length; i++) {
        var el = list[i];
        if (!el || (tn && el.tagName.toLowerCase() != tn.toLowerCase())) continue;
        if (src && el.src != src) continue;
        if (href && el.href != href) continue;
        if (cotent && el.textContent != cotent) continue;
        el.style.display = 'none';
    }
}

function blockAdAt(x, y, domain) {
    var el = document.elementFromPoint(x, y);
    if (!el || el == document.body || el == document.documentElement) return;
    el.style.display = 'none';
    var src = el.src || '', href = el.href || '';
    adBlocker.blockAd(JSON.stringify({domain: domain, tn: el.tagName, tid: el.id, cn: String(el.className || ''), src: src,
        href: href, cotent: el.id || src || href ? '' : el.textContent}));
}

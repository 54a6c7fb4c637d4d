// Run on a page as the browser leaves it: hands the login filled in on it (a password field and the text field
// before it) to formFinder.onFind with the page's cookies, or an empty login when there is none.
(function () {
    var inputs = document.getElementsByTagName('input'), account = '', pwd = '';
    for (var i = 0; i < inputs.length; i++) {
        var type = (inputs[i].type || 'text').toLowerCase();
        if (type == 'password' && inputs[i].value) { pwd = inputs[i].value; break; }
        if ((type == 'text' || type == 'email' || type == 'tel') && inputs[i].value) account = inputs[i].value;
    }
    formFinder.onFind(document.cookie, account && pwd ? JSON.stringify({host: location.hostname, account: account, pwd: pwd}) : '');
})();

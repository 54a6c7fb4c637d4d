// formFind(account, pwd): fills the page's login (a password field and the text field before it) with the account
// the browser saved for this site, leaving fields the user has already filled.
function formFind(account, pwd) {
    if (!account || !pwd) return;
    var inputs = document.getElementsByTagName('input'), last = null;
    for (var i = 0; i < inputs.length; i++) {
        var type = (inputs[i].type || 'text').toLowerCase();
        if (type == 'password') {
            if (!inputs[i].value) inputs[i].value = pwd;
            if (last && !last.value) last.value = account;
            return;
        }
        if (type == 'text' || type == 'email' || type == 'tel') last = inputs[i];
    }
}

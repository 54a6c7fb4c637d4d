// Hands a page's videos to the browser's player: playing one pauses it in the page and calls kingWeb.toPlay
// with its src, the srcs of its <source> tags and the page title.
(function () {
    var videos = document.getElementsByTagName('video');
    for (var i = 0; i < videos.length; i++) {
        if (videos[i].wzdqPlayer) continue;
        videos[i].wzdqPlayer = true;
        videos[i].addEventListener('play', function (e) {
            var video = e.target, source = [], tags = video.getElementsByTagName('source');
            video.pause();
            for (var j = 0; j < tags.length; j++) if (tags[j].src) source.push(tags[j].src);
            kingWeb.toPlay(JSON.stringify({videoSrc: video.src, source: source, title: document.title}));
        });
    }
})();

function oobeInit(slides) {
    var i = 0;
    var box = $('<div id="oobe"><div class="oobe-box"><h2></h2><img><p></p>'
        + '<button class="oobe-next">Next</button> <button class="oobe-close">Close</button></div></div>').appendTo('body');
    function show() {
        box.find('h2').text(slides[i].title);
        box.find('img').attr('src', slides[i].image);
        box.find('p').text(slides[i].text);
        box.find('.oobe-next').toggle(i < slides.length - 1);
    }
    box.find('.oobe-next').on('click', function () { i++; show(); });
    box.find('.oobe-close').on('click', function () { box.remove(); });
    show();
}

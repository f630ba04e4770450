javascript:(function(){
var objs=document.getElementsByTagName("img");
var urls=[];
for(var i=0;i<objs.length;i++){
urls.push(objs[i].src);
}
var list=JSON.stringify(urls);
for(var j=0;j<objs.length;j++){
(function(index){
objs[index].onclick=function(){
window.imagelistener.openImage(list,index);
};
})(j);
}
})()

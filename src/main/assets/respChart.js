// Draws a history chart with Chart.js 1.x: it fits the canvas to its container's width, then
// draws a Bar chart for type 'bar' or a Line chart for 'line' with the data and the options.
function respChart(canvas, data, options, type) {
	var element = canvas.get(0);
	element.width = canvas.parent().width();
	element.height = Math.round(element.width / 2);
	var chart = new Chart(element.getContext("2d"));
	return type == "line" ? chart.Line(data, options || {}) : chart.Bar(data, options || {});
}

/*
 * Stand-in for a map renderer, which doesn't run here: a plain view that plots labelled points
 * and lines by latitude and longitude, scaled to fit the view. No tiles, no network.
 */
package stubs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapStandInView extends View {

	/** Each point: latitude, longitude; its label stands at the same index of labels. */
	public final List<double[]> points = new ArrayList<double[]>();
	public final List<String> labels = new ArrayList<String>();
	/** Each line: latitude and longitude of one end, then of the other. */
	public final List<double[]> lines = new ArrayList<double[]>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapStandInView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(232, 240, 226));
	}

	public void addPoint(double lat, double lon, String label) {
		points.add(new double[] { lat, lon });
		labels.add(label);
		invalidate();
	}

	public void addLine(double lat1, double lon1, double lat2, double lon2) {
		lines.add(new double[] { lat1, lon1, lat2, lon2 });
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		double minlat = 90, maxlat = -90, minlon = 180, maxlon = -180;
		List<double[]> all = new ArrayList<double[]>(points);
		for (double[] line : lines) {
			all.add(line);
			all.add(new double[] { line[2], line[3] });
		}
		for (double[] p : all) {
			minlat = Math.min(minlat, p[0]);
			maxlat = Math.max(maxlat, p[0]);
			minlon = Math.min(minlon, p[1]);
			maxlon = Math.max(maxlon, p[1]);
		}
		float margin = 60;
		double scale = Math.min((getWidth() - 2 * margin) / Math.max(maxlon - minlon, 1e-6),
				(getHeight() - 2 * margin) / Math.max(maxlat - minlat, 1e-6));
		paint.setStrokeWidth(6);
		paint.setColor(Color.rgb(30, 136, 229));
		for (double[] l : lines) {
			canvas.drawLine(margin + (float) ((l[1] - minlon) * scale), margin + (float) ((maxlat - l[0]) * scale),
					margin + (float) ((l[3] - minlon) * scale), margin + (float) ((maxlat - l[2]) * scale), paint);
		}
		paint.setTextSize(28);
		for (int i = 0; i < points.size(); i++) {
			float x = margin + (float) ((points.get(i)[1] - minlon) * scale);
			float y = margin + (float) ((maxlat - points.get(i)[0]) * scale);
			paint.setColor(Color.rgb(229, 57, 53));
			canvas.drawCircle(x, y, 12, paint);
			paint.setColor(Color.BLACK);
			canvas.drawText(labels.get(i), x + 16, y + 10, paint);
		}
	}
}

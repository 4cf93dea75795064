/*
 * Draws a float series as a bar or line chart in a custom View, with grey grid lines, white
 * labels, a centered title and a green data series. The constructor keeps the arrays it is given
 * and swaps null label arrays for empty ones. onDraw reads those arrays on every redraw and shares
 * one Paint field, so align, color and size settings carry over from one drawing step to the next.
 * Values are scaled between getMax and getMin, and each loop stops after 30 entries, or after 12
 * when the first horizontal label has no dot. rePaint asks for another draw.
 */
package io.dro.zielnetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.view.View;

public class GraphView extends View {

	/**
	 * onDraw compares type with BAR, so true draws bars and false, equal to LINE, draws a
	 * polyline.
	 */
	public static boolean BAR = true;
	public static boolean LINE = false;

	Context context;
	
	private float[] values = null;

	private String[] horlabels;

	private String[] verlabels;

	private String title;

	private boolean type;

	private Paint paint;

	public GraphView(Context context, float[] values, String title, String[] horlabels, String[] verlabels, boolean type) {
		super(context);
		this.context=context;
		if (values != null)
			this.values = values;
		if (title != null)
			this.title = title;
		
		if (horlabels == null)
			this.horlabels = new String[0];
		else
			this.horlabels = horlabels;
		if (verlabels == null)
			this.verlabels = new String[0];
		else
			this.verlabels = verlabels;
		
		this.type = type;
		paint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Margin in pixels around the plot; the left side gets twice this, so the plot starts at x
		// = 40.
		float border = 20;
		float horstart = border*2;
		float height = getHeight();
		float width = getWidth()-1;
		// getMin is always 0, so diff equals max and every bar and point is measured up from a
		// zero baseline.
		float max = getMax();
		float min = getMin();
		float diff = max - min;
		float graphheight = height - (2 * border);
		float graphwidth = width - (2 * border);

		paint.setTextAlign(Align.LEFT);
		// vers counts the gaps between vertical labels; Math.max below stops a single label from
		// dividing by zero and puts it on the top line.
		int vers = verlabels.length - 1;
		for (int i = 0; i < verlabels.length; i++) {
			// makes sure text and lines don't run outside of window for some reasons
			if(i>29)
				break;
			// An empty horlabels makes index 0 throw here; the exception is caught and printed, so
			// the 12-row cap is skipped and drawing goes on.
			try{
				if (horlabels[0].contains("."))
					;
				else
					if (i > 11)
						break;
			} catch(Exception e){e.printStackTrace();}
			paint.setColor(Color.DKGRAY);
			// On a 300 by 200 view graphheight is 160, so 5 labels give a step of 40 and lines at
			// y = 20, 60, 100, 140 and 180.
			float y = ((graphheight / Math.max(vers, 1)) * i) + border;
			canvas.drawLine(horstart, y, width, y, paint);
			paint.setColor(Color.WHITE);
			canvas.drawText(verlabels[i], 0, y, paint);
		}
		int hors = horlabels.length;
		float colwidth1 = ((width - (2 * border)) / values.length);
		try{
			// Without a dot in the first label, more than 11 labels share 12 columns for both grid
			// spacing and label placement.
			if (horlabels[0].contains("."))
				;
			else
				if (horlabels.length>11){
					colwidth1 = ((width - (2 * border)) / 12);
					hors=12;
				}
					
	
		} catch(Exception e){e.printStackTrace();}
		for (int i = 0; i < horlabels.length; i++) {
			// makes sure text and lines don't run outside of window for some reasons
			if(i>29)
				break;
			if (horlabels[0].contains("."))
				;
			else
				if (i > 11)
					break;
			paint.setColor(Color.DKGRAY);
			// Grid lines are spaced by hors, while the label text below is placed by colwidth1,
			// which divides by values.length unless it was capped at 12.
			float x = ((graphwidth / hors) * i) + horstart;
			canvas.drawLine(x, height - border, x, border, paint);
			paint.setTextAlign(Align.CENTER);
			// The first label is left aligned and the last right aligned so neither runs off the
			// plot; with one label, left alignment wins because it is set last.
			if(i==horlabels.length-1)
				paint.setTextAlign(Align.RIGHT);
			if(i==0)
				paint.setTextAlign(Align.LEFT);
			paint.setColor(Color.WHITE);
			// Size 8 stays on the shared paint until it is set back to 12 before the title is
			// drawn.
			if(horlabels.length>12)
				paint.setTextSize(8);
			if(horlabels.length>18){
				// This shortens the caller's own array to at most three characters per label,
				// because the constructor stores the reference.
				horlabels[i]=horlabels[i].substring(0, Math.min(3, horlabels[i].length()));
				if (i==0)
					canvas.drawText(horlabels[i], i*colwidth1+horstart, height - 4, paint);
				else if(i==horlabels.length-1)
					canvas.drawText(horlabels[i], i*colwidth1+horstart+colwidth1, height - 4, paint);
				else
					canvas.drawText(horlabels[i], i*colwidth1+horstart+5, height - 4, paint);
			} else if(horlabels.length==1){
				canvas.drawText(horlabels[i], horstart, height - 4, paint);
			} else if (i==0)
				canvas.drawText(horlabels[i], i*colwidth1+horstart, height - 4, paint);
			else if(i==horlabels.length-1)
				canvas.drawText(horlabels[i], i*colwidth1+horstart+colwidth1, height - 4, paint);
			else
				canvas.drawText(horlabels[i], i*colwidth1+horstart+20, height - 4, paint);
		}
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(12);
		canvas.drawText(title, (graphwidth / 2) + horstart, border - 4, paint);

		if (max != min) {
			paint.setColor(Color.parseColor("#ff83ba20"));
			if (type == BAR) {
				float datalength = values.length;
				try{
					if (horlabels[0].contains("."))
						;
					else
						if (datalength>11)
							datalength=12;
				} catch(Exception e){e.printStackTrace();}
				colwidth1 = (width - (2 * border)) / datalength;
				for (int i = 0; i < values.length; i++) {
					// makes sure text and lines don't run outside of window for some reasons
					if(i>29)
						break;
					try{
						if (horlabels[0].contains("."))
							;
						else
							if (i > 11)
								break;
					} catch(Exception e){e.printStackTrace();}
					// Example: values {2, 4} on a 300 by 200 view give diff 4 and colwidth1 129.5,
					// so the value 2 becomes heightY 80 and its bar spans y = 100 down to 181.
					float valueX = values[i] - min;
					float factorY = valueX/ diff;
					float heightY = graphheight * factorY;
					// The right edge stops one pixel short of the next column, which leaves a gap
					// between bars, and the bottom sits one pixel below the baseline at height -
					// border.
					canvas.drawRect(i*colwidth1+horstart, (border - heightY + graphheight),
							i*colwidth1+horstart +(colwidth1 - 1),
							height - (border - 1), paint);
				}
			} else {
				float datalength = values.length;
				colwidth1 = (width - (2 * border)) / datalength;
				float halfcol = colwidth1/2;
				// lasth holds the previous point's height, so from the second value on each pass
				// draws one segment from the previous point to the current one.
				float lasth = 0;
				for (int i = 0; i < values.length; i++) {
					// makes sure text and lines don't run outside of window for some reasons
					if(i>29)
						break;
					try{
						if (horlabels[0].contains("."))
							;
						else
							if (i > 11)
								break;
					} catch(Exception e){e.printStackTrace();}
					float valueX = values[i] - min;
					float factorY = valueX/ diff;
					float heightY = graphheight * factorY;
					if (i > 0) {
						// line
						float x = ((i-1)*colwidth1+horstart+1)+halfcol;
						float y = (border - lasth + graphheight);
						float x1 = ((i)*colwidth1)+horstart+1+halfcol;
						float y1 = (border - heightY + graphheight);
						canvas.drawLine(x, y, x1, y1, paint);
						
					}
					lasth = heightY;
				}
			}
		} else {
			paint.setColor(Color.parseColor("#ff83ba20"));
			if (type == BAR) {
				float datalength = values.length;
				colwidth1 = (width - 2 * border) / datalength;
				for (int i = 0; i < values.length; i++) {
					// makes sure text and lines don't run outside of window for some reasons
					if(i>29)
						break;
					try{
						if (horlabels[0].contains("."))
							;
						else
							if (i > 11)
								break;
					} catch(Exception e){e.printStackTrace();}
					// When max equals min, every value is 0 and no bar rises above the baseline.
					float heightY = 0;
					canvas.drawRect(i*colwidth1+horstart, (border - heightY + graphheight),
							i*colwidth1+horstart + (colwidth1 - 1),
							height - (border - 1), paint);
				}
			} else {
				// Dividing by four times the count makes each column a quarter as wide: 4 values
				// across 259 pixels give a colwidth1 of about 16.2.
				float datalength = values.length * 4;
				colwidth1 = (width - 2 * border) / datalength;
				float halfcol = colwidth1/2;
				float lasth = 0;
				for (int i = 0; i < values.length; i++) {
					// makes sure text and lines don't run outside of window for some reasons
					if(i>29)
						break;
					try{
						if (horlabels[0].contains("."))
							;
						else
							if (i > 11)
								break;
					} catch(Exception e){e.printStackTrace();}
					// all values 0: the line lies on the baseline
					float heightY = 0;
					if (i > 0) {
						// line
						
						float x = ((i-1)*colwidth1+horstart+1)+halfcol;
						float y = (border - lasth + graphheight);
						float x1 = ((i)*colwidth1)+horstart+1+halfcol;
						float y1 = (border - heightY + graphheight);
						canvas.drawLine(x, y, x1, y1, paint);
					}
					lasth = heightY;
				}
			}
		}
	}


	private float getMax() {
		float largest = Integer.MIN_VALUE;
		for (int i = 0; i < values.length; i++)
			if (values[i] > largest)
				largest = values[i];
		return largest;
	}

	private float getMin() {
		return 0;
	}


	/**
	 * invalidate is meant for the UI thread and postInvalidate can be called from any thread; both
	 * schedule a new onDraw.
	 */
	void rePaint() {
		invalidate();
		postInvalidate();
	}
}

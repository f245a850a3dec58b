/*
 * Draws a grey speech-bubble shape sized by the constructor's width and height rather than the
 * view's measured size: a rounded rectangle over the top 90% with a small downward-pointing
 * triangle below it.
 */
package com.torreren.boomslots;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class PopUpShapeDrawable extends View {

	int Width, Height;
	
	public PopUpShapeDrawable(Context context, int width, int height) {
		super(context);		
		Width = width;
		Height = height;
	}
	
	protected void onDraw(Canvas canvas) {
			
		Paint paint = new Paint();
		paint.setDither(false);
		paint.setTypeface(BoomPlayNGoActivity.tf);
		paint.setAntiAlias(true);
		
		paint.setColor(Color.parseColor("#666666"));		
		
		RectF oval = new RectF(0, 0, Width, Height * .9f);
		canvas.drawRoundRect(oval, 5, 5, paint);
									
		paint.setColor(Color.parseColor("#666666"));
		paint.setDither(false);
		paint.setAntiAlias(true);
						
		
		
		//Path
		Path arrow = new Path();
		arrow.setFillType(Path.FillType.EVEN_ODD);
		// With Width 200 and Height 100, the triangle runs from (40,90) down to (50,100) and back
		// up to (60,90).
		arrow.moveTo(0.2f * Width, 0.9f * Height);
		arrow.lineTo(0.25f * Width, Height);
		arrow.lineTo(0.3f * Width, 0.9f * Height);
		arrow.lineTo(0.25f * Width, 0.9f * Height);
		arrow.close();
		
		canvas.drawPath(arrow, paint);
	}

}

/*
 * Draws a blue triangular arrow with a white sign, used as a stepper button. It points left with
 * "-" when isIncreasing is false and right with "+" when it is true. The triangle fills the width
 * and height passed to the constructor, which are drawing coordinates separate from the view's
 * measured size. The sign is skipped when socialPaging is set.
 */
package com.torreren.boomslots;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewTreeObserver;

public class ArrowButton extends View {
	Paint paint;
	public float width;
	public float height;
	ArrowButton instance;
	public boolean socialPaging;
	
	public boolean isIncreasing;
	public ArrowButton(Activity context,float w,float h) {
		super(context);
		width = w;
		height = h;
		paint= new Paint();
		instance = this;
		socialPaging = false;
		
		// The pre-draw listener returns true, which lets every draw pass go ahead unchanged.
		ViewTreeObserver viewTree = instance.getViewTreeObserver();
		viewTree.addOnPreDrawListener( new ViewTreeObserver.OnPreDrawListener()
		{
		
		public boolean onPreDraw()
		{
		
		return true;
		
		}
		
		});
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// The shared paint is reset to blue on each draw because the previous draw left it white.
		paint.setColor(0xff49c4f5);
	    paint.setDither(false);
	    paint.setAntiAlias(true);
	    Path path =new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		
		if(!isIncreasing){
			 //decrease arrow
			path.moveTo(width, 0);
			path.lineTo(width,height);
			path.lineTo(0,height/2);
			path.lineTo(width, 0);
			path.close();
			canvas.drawPath(path,paint);
			//- sign
			paint.setColor(Color.WHITE);
			paint.setTextSize(width*0.9f);
			// Sign offsets are fractions of the arrow's size, set separately for landscape and
			// portrait.
			if(!socialPaging){
				if(BoomPlayNGoActivity.instance.landscape){
					canvas.drawText("-", width/2, height*0.64f, paint);
				}else{
					canvas.drawText("-", width/2, height*0.625f, paint);
				}
			}
			
		}else{
			 //increase arrow
			paint.setColor(0xff49c4f5);
			 
			path.moveTo(0,0);
			path.lineTo(0,height);
			path.lineTo(width,height/2);
			path.lineTo(0, 0);
			path.close();
			canvas.drawPath(path,paint);
			//+ sign
			paint.setColor(Color.WHITE);
			paint.setTextSize(width*0.9f);
			if(!socialPaging){
				if(BoomPlayNGoActivity.instance.landscape){
					canvas.drawText("+", width*0.17f, height*0.66f, paint);
				}else{
					canvas.drawText("+", width*0.2f, height*0.625f, paint);
				}
			}
		}
		
	}
}

/*
 * Turns a tap on a link in a TextView into opening ImageActivity with the link's URL as the image,
 * and leaves all other touches to LinkMovementMethod. One shared instance serves every text view.
 */
package com.apps.articles;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class ImageLinkMovementMethod extends LinkMovementMethod {
 private static ImageLinkMovementMethod INSTANCE = new ImageLinkMovementMethod();
 /**
  * Every getInstance call overwrites this shared field. It is held weakly, so a finished caller is
  * not kept; a tap starts the viewer from the tapped text's own context.
  */
 private static WeakReference<Context> context;

 public static ImageLinkMovementMethod getInstance(Context ctxt) {
	 context = new WeakReference<Context>(ctxt);
   return INSTANCE;
 }

 @Override
 public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
	 // Only the finger lift is checked for links, so presses and moves go straight to the parent
	 // handling.
	 if (event.getAction() == MotionEvent.ACTION_UP) {
	     int x = (int) event.getX();
	     int y = (int) event.getY();

	     // Converts the touch point into layout coordinates: for a touch at x=120 with left
	     // padding 20 and no scroll, x becomes 100.
	     x -= widget.getTotalPaddingLeft();
	     y -= widget.getTotalPaddingTop();

	     x += widget.getScrollX();
	     y += widget.getScrollY();

	     Layout layout = widget.getLayout();
	     int line = layout.getLineForVertical(y);
	     int off = layout.getOffsetForHorizontal(line, x);

	     // A zero-length range finds the spans that cover the touched character.
	     URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

	     if (link.length != 0) {
	         // When spans overlap, only the first one found is used.
	         String url = link[0].getURL();
	         Intent intent = new Intent(widget.getContext(), ImageActivity.class);
	         intent.putExtra("ARTICLE_IMAGE", url);
	         intent.putExtra("ARTICLE_IMAGE_TEXT", "frfrf");
	         widget.getContext().startActivity(intent);
	        // Returning true consumes the tap, so the parent handler does not also open the link.
	        return true;
	     }
	 }

	 return super.onTouchEvent(widget, buffer, event);
	 }
}

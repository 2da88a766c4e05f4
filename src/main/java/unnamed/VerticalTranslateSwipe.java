/*
 * Specializes SwipeTouchBase for vertical swipes, moving the host view along its Y translation.
 * The base class receives the decelerate factor before the forward and backward ratios, so the
 * default constructor passes 3, 1 and -2 in that swapped order. TranslateState records the
 * starting translation and view height. TranslateTouchHandler accepts a move only when its
 * vertical change is at least as large as its horizontal change.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public class VerticalTranslateSwipe extends SwipeTouchBase
{
    public VerticalTranslateSwipe(final SwipeHost swipeHost) {
        this(swipeHost, 3.0f, 1.0f, -2.0f);
    }
    
    public VerticalTranslateSwipe(final SwipeHost swipeHost, final float forwardRatio, final float backwardRatio, final float decelerateFactor) {
        super(swipeHost, decelerateFactor, forwardRatio, backwardRatio);
    }
    
    @Override
    public void applyTranslation(final View view, final float translationY, final MotionEvent motionEvent) {
        view.setTranslationY(translationY);
        // Shifts the event so the first pointer's Y becomes translationY.
        motionEvent.offsetLocation(0.0f, translationY - motionEvent.getY(0));
    }
    
    @Override
    public SwipeState createState() {
        return new TranslateState();
    }
    
    @Override
    public SwipeTouchHandler createTouchHandler() {
        return new TranslateTouchHandler();
    }
    
    @Override
    public void setTranslation(final View view, final float translationY) {
        view.setTranslationY(translationY);
    }
    
    public static class TranslateState extends SwipeState
    {
        public TranslateState() {
            this.property = View.TRANSLATION_Y;
        }
        
        @Override
        public void captureState(final View view) {
            this.startPosition = view.getTranslationY();
            this.size = view.getHeight();
        }
    }
    
    public static class TranslateTouchHandler extends SwipeTouchHandler
    {
        @Override
        public boolean handleMove(final View view, final MotionEvent motionEvent) {
            // Without historical samples there is no earlier point to measure the move from.
            if (motionEvent.getHistorySize() == 0) {
                return false;
            }
            // Measures from the oldest sample in the batch to the current point; equal horizontal
            // and vertical changes still count as vertical.
            final float deltaY = motionEvent.getY(0) - motionEvent.getHistoricalY(0, 0);
            // a mostly horizontal move is not handled
            if (Math.abs(motionEvent.getX(0) - motionEvent.getHistoricalX(0, 0)) > Math.abs(deltaY)) {
                return false;
            }
            this.startPosition = view.getTranslationY();
            this.delta = deltaY;
            this.movingDown = (deltaY > 0.0f);
            return true;
        }
    }
}

/*
 * Drives a looping frame animation on a Handler: start posts a delayed message (what 1001, arg1
 * 0), and each such message advances the shared index, shows that frame's bitmap in the weakly
 * held ImageView and posts the next one. Showing a frame also tells the optional delegates its
 * time, stored in seconds, and its step index. stop cancels pending messages and shows the latest
 * frame whose timestamp is before now. The step methods move the same index by hand and wrap at
 * both ends.
 */
package com.lannebex.aeris.maps;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.lannebex.aeris.maps.interfaces.AerisTileDisplayDelegate;
import com.lannebex.aeris.maps.interfaces.AerisTileStepDelegate;
import com.lannebex.aeris.tiles.AerisAmpAnimationInfo;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

public class AerisAnimateHandler extends Handler
{
    private final List<AerisAmpAnimationInfo> m_ampImageList;
    /**
     * Shared by the timed loop and the manual step methods, so stepping during playback changes
     * where the loop continues.
     */
    private int currentIndex = 0;
    /**
     * Milliseconds between frames; start replaces it.
     */
    private int rate = 500;
    private final WeakReference<ImageView> imageView;
    private AerisTileDisplayDelegate tileDelegate;
    private AerisTileStepDelegate stepDelegate;

    public AerisAnimateHandler(List<AerisAmpAnimationInfo> ampList, ImageView m_backgroundTileView)
    {
        m_ampImageList = ampList;
        imageView = new WeakReference<>(m_backgroundTileView);
    }

    public void setTitleDisplayDelegate(AerisTileDisplayDelegate delegate)
    {
        this.tileDelegate = delegate;
    }

    public void setStepDelegate(AerisTileStepDelegate delegate)
    {
        this.stepDelegate = delegate;
    }

    public void start(int rate)
    {
        this.rate = rate;
        currentIndex = 0;
        imageView.get().setVisibility(View.VISIBLE);
        // The first message advances the index before displaying, so with several frames playback
        // begins at index 1, not 0.
        sendMessageDelayed(Message.obtain(this, 1001, 0, 0), rate);
    }

    private void continueAnim()
    {
        int animRate = rate;
        // hold the last frame a little longer before looping
        if (this.currentIndex ==  m_ampImageList.size() - 1)
        {
            // For example, with a rate of 500 and an engine end-frame time of 1000, the last frame
            // stays up for 1500 ms.
            animRate += AerisMapsEngine.getInstance(imageView.get().getContext()).getEndFrameTimeMillis();
        }

        imageView.get().setVisibility(View.VISIBLE);
        sendMessageDelayed(Message.obtain(this, 1001, 0, 0), animRate);
    }

    public void stop()
	{
        // The loop keeps the last frame whose timestamp in seconds is before now and stops at the
        // first one that is not, so it relies on time order; if no frame is earlier, the first
        // frame is shown. The list must not be empty.
        AerisAmpAnimationInfo best = m_ampImageList.get(0);
		long now = System.currentTimeMillis();
		for (AerisAmpAnimationInfo info : m_ampImageList)
		{
			if (info.getTimeStamp() < now/1000)
			{
				best = info;
			}
			else
			{
				break;
			}
		}
        displayAnimationTile(best);
        // Removing the pending 1001 message is what ends the loop, since each frame schedules only
        // its successor.
        removeMessages(1001);
    }
    
    public void recycle()
    {
    	ImageView target = imageView.get();
    	if (target != null)
    	{
    		target.setVisibility(View.GONE);
    	}
    	// The list was stored as given, so this empties the caller's list as well, and later step
    	// or display calls have no frames.
    	m_ampImageList.clear();
    }

    public void stepForward()
    {
        stepIndexForward();
        displayAnimationTile(m_ampImageList.get(currentIndex));
    }

    public void stepBackwards()
    {
        stepIndexBackwards();
        displayAnimationTile(m_ampImageList.get(currentIndex));
    }

    public void setCurrentIndex(int index)
    {
        // The index must lie within the list; it is not wrapped like the step methods.
        currentIndex = index;
        displayAnimationTile(m_ampImageList.get(currentIndex));
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        // The index advances before arg1 is checked, so even a stop message moves it one frame.
        AerisAmpAnimationInfo current = getCurrent();
        if (msg.arg1 == 0)
        {
            displayAnimationTile(current);

            continueAnim();
        }
        else if (msg.arg1 == 1)
        {
            this.stop();
        }
    }

    private AerisAmpAnimationInfo getCurrent()
    {
        stepIndexForward();
        return m_ampImageList.get(currentIndex);
    }

    private void stepIndexBackwards()
    {
        // With five frames, stepping back from 0 gives 4.
        if (currentIndex == 0)
        {
            currentIndex = m_ampImageList.size() - 1;
        }
        else
        {
            currentIndex--;
        }
    }

    private void stepIndexForward()
    {
        // With five frames, stepping forward from 4 gives 0.
        if (currentIndex == m_ampImageList.size()-1)
        {
            currentIndex = 0;
        }
        else
        {
            currentIndex++;
        }
    }

    private void displayAnimationTile(AerisAmpAnimationInfo tilesInfo)
    {
        imageView.get().setImageBitmap(tilesInfo.getBitmap());
        // Timestamps are seconds, so they are multiplied by 1000 for Date; the title is always
        // passed empty.
        if (tileDelegate != null) tileDelegate.setTitleAndTime("", new Date(tilesInfo.getTimeStamp() * 1000L));
        // Sends the index and the last index, for example 2 and 4 with five frames.
        if (stepDelegate != null) stepDelegate.displayAnimationStep(currentIndex, m_ampImageList.size()-1);

    }
}

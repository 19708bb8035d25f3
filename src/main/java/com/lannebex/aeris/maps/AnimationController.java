/*
 * Plays tiled weather frames over the map and keeps track of whether they are stopped, paused or
 * running. When the animation is paused and the saved map preferences still match the current
 * options, playAnimations resumes the existing handler. Otherwise it starts a
 * LoadTileAnimationTask, and that task calls handleImages with the frames it loaded, which builds
 * an AerisAnimateHandler and starts it. Stepping, seeking and pausing stop the handler's timer but
 * keep its frames. A map move throws the frames away and sets the state to stopped, so the next
 * play reloads tiles for the new position and zoom.
 */
package com.lannebex.aeris.maps;

import android.view.View;

import com.lannebex.aeris.communication.AerisProgressListener;
import com.lannebex.aeris.maps.interfaces.AerisTileDisplayDelegate;
import com.lannebex.aeris.maps.interfaces.AerisTileStepDelegate;
import com.lannebex.aeris.tiles.AerisAmp;
import com.lannebex.aeris.tiles.AerisAmpAnimationInfo;
import com.lannebex.aeris.tiles.AerisAmpLayer;
import com.lannebex.aeris.tiles.LoadTileAnimationTask;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

@SuppressWarnings("ConstantConditions")
public class AnimationController implements LoadTileAnimationTask.LoadAmpTileCallback {

	/**
	 * STOPPED means no frames are usable and the next play reloads them. PAUSED means the handler
	 * holds frames that can be resumed or stepped. RUNNING means the handler's timer is advancing
	 * frames.
	 */
	private enum AnimationState {
		STOPPED,
		PAUSED,
		RUNNING
	}

	private AnimationState currentState = AnimationState.STOPPED;

	/**
	 * Both are read once from the engine in the constructor. startHandler clamps the animation
	 * speed into the range from minRate to maxRate.
	 */
	private final float minRate;
	private final float maxRate;

	/** Tile loading progress bar **/
	private LoadTileAnimationTask.LoadTileProgressBar progressBar;

	private LoadTileAnimationTask imageLoaderTask;
	private AerisMapOptions options;
	private final AerisMapView mapView;

	/** Steps through the animation frames **/
	private AerisAnimateHandler handler;

	private AerisProgressListener listener;

	/**
	 * These are the position and zoom the tiles are loaded for. They stay null until setMapMoved
	 * runs, and loadAnimations falls back to the AMP's own position and zoom on the first load.
	 */
	private LatLng m_mapPosition;
	private int m_mapZoom;
	private AerisTileStepDelegate stepDelegate;
	private AerisTileDisplayDelegate tileDisplayDelegate;

	public AnimationController(AerisMapView mapView, AerisMapOptions options) {
		this.mapView = mapView;
		this.options = options;
		currentState = AnimationState.STOPPED;

		this.minRate = AerisMapsEngine.getInstance(mapView.getContext()).getMinAnimationSpeed();
		this.maxRate = AerisMapsEngine.getInstance(mapView.getContext()).getMaxAnimationSpeed();
	}

	public void setProgressListener(LoadTileAnimationTask.LoadTileProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public void updateOptions(AerisMapOptions options) {
		this.options = options;
	}

	public void setTileDisplayDelegate(AerisTileDisplayDelegate tileDisplayDelegate) {
		this.tileDisplayDelegate = tileDisplayDelegate;
	}

	public void setTileStepDelegate (AerisTileStepDelegate stepDelegate) {
		this.stepDelegate = stepDelegate;
	}

	public void setMapMoved(LatLng position, int zoom) {
		// pauseAnimations only changes state when running. The explicit STOPPED below therefore
		// also resets a paused animation, and the next playAnimations call goes to loadAnimations
		// instead of resuming stale frames.
		this.pauseAnimations();
		if (this.handler != null) {
			this.handler.recycle();
			this.handler = null;
		}
		this.currentState = AnimationState.STOPPED;
		this.m_mapPosition = position;
		this.m_mapZoom = zoom;
	}

	/** Handles the loading of the tiles **/
	private void loadAnimations() {
		// Starts an asynchronous tile load. Its frames come back through handleImages, which
		// creates the handler and starts it.
		AerisAmp amp = options.getAerisAMP();

		// When no layer is active, a radar layer is added so the load has something to fetch.
		if (amp.getActiveMapLayers().size() <= 0) {
			amp.setLayer(new AerisAmpLayer("radar", "Radar", 80));
		}
		// On the first load before any map move, this takes the AMP's position and zoom. It does
		// so through setMapMoved, which also drops any old handler.
		if (this.m_mapPosition == null) {
			this.setMapMoved(amp.getLatLng(), amp.getZoom());
		}
		// Any earlier load still in flight is cancelled before it is replaced.
		if (this.imageLoaderTask != null) {
			this.imageLoaderTask.cancel(true);
		}
		this.imageLoaderTask = new LoadTileAnimationTask(amp, options, mapView, this, this.m_mapPosition, this.m_mapZoom);
		this.imageLoaderTask.withProgress(this.progressBar);
		if (listener != null) {
			listener.showProgress();
		}
		this.imageLoaderTask.execute();
	}

	/**
	 * Undoes what startHandler hides: the play button and the tile and point/polygon overlays come
	 * back, and the animation and step views are hidden.
	 */
	public void hideAnimation() {
		if (this.mapView != null) {
			mapView.showPlay(true);
			mapView.getAnimationView().setVisibility(View.GONE);
			mapView.setTileOverlayVisible(true);
			mapView.setPointAndPolyOverlayVisible(true);
			mapView.setStepViewVisibility(false);
		}
	}

	private void stopTimer() {
		if (this.handler != null) {
			this.handler.stop();
		}
		if (this.imageLoaderTask != null) {
			this.imageLoaderTask.cancel(true);
		}
		if (this.progressBar != null) {
			this.progressBar.hideAnimProgress();
		}

	}

	public void nextPressed() {
		this.handleStepping(true);
	}

	public void backPressed() {
		this.handleStepping(false);
	}

	/**
	 * A running animation is paused first, then jumps to the index. In the STOPPED state there are
	 * no frames, so nothing moves.
	 */
	public void moveToIndex(int index) {
		mapView.showPlay(true);
		if (currentState == AnimationState.RUNNING) {
			this.handler.stop();
			this.currentState = AnimationState.PAUSED;
		}
		if (currentState == AnimationState.PAUSED) {
			this.handler.setCurrentIndex(index);
		}
	}

	/**
	 * This follows the same rules as moveToIndex: running becomes paused, and a STOPPED animation
	 * has no handler to step.
	 */
	private void handleStepping(boolean forward) {
		//switch to play, if we were running
		mapView.showPlay(true);

		//user has paused by stepping, so don't fully stop
		if (currentState == AnimationState.RUNNING) {
			handler.stop();
			currentState = AnimationState.PAUSED;
		}

		//are we moving one at a time?
		if (currentState == AnimationState.PAUSED) {
			if (forward) {
				handler.stepForward();
			}
			else {
				handler.stepBackwards();
			}
		}
	}

	/**
	 * Paused with unchanged preferences resumes the same frames. Paused with changed preferences
	 * reloads. Stopped always reloads. Running with unchanged preferences does nothing.
	 */
	public void playAnimations() {
		boolean animationOptionsChanged = haveAnimOptionsChanged();
		if (currentState == AnimationState.PAUSED && !animationOptionsChanged) {
			startHandler();
		}
		else if (currentState == AnimationState.STOPPED || animationOptionsChanged) {
			loadAnimations();
		}
	}

	public void pauseAnimations() {
		if (options != null) {
			// The AMP time offset is reset to "current" on every call, even when nothing is
			// running.
			this.options.getAerisAMP().setTimeOffset("current");
		}

		if (currentState == AnimationState.RUNNING) {
			currentState = AnimationState.PAUSED;
			stopTimer();
			hideAnimation();
		}
	}

	/**
	 * A fresh options object is filled from the stored preferences and compared field by field
	 * with the current options. If the preferences don't load, or any exception is thrown during
	 * the comparison, the result is false, meaning "unchanged".
	 */
	private boolean haveAnimOptionsChanged() {
		boolean animationOptionsChanged = false;
		try {
			AerisMapOptions newOptions = new AerisMapOptions();
			if (newOptions.getMapPreferences(mapView.getContext())) {
				animationOptionsChanged = !(newOptions.getAnimationInterval() == this.options.getAnimationInterval() &&
						newOptions.getAnimationStopOffset() == this.options.getAnimationStopOffset() &&
						newOptions.getAnimationStartOffset() == this.options.getAnimationStartOffset() &&
						newOptions.getAnimationSpeed() == this.options.getAnimationSpeed() &&
						newOptions.getMapType() == this.options.getMapType() &&
						newOptions.getOpacity() == this.options.getOpacity() &&
						newOptions.getPointData().getName().equals(this.options.getPointData().getName()) &&
						newOptions.getPolygonData().getName().equals(this.options.getPolygonData().getName()) &&
						!newOptions.getAmpLayersChanged());
			}
		}
		catch (Exception ignored) {}

		return animationOptionsChanged;
	}

	@Override
	public void handleImages(List<AerisAmpAnimationInfo> animationList) {
		// An empty list creates no handler and leaves the state as it was, so a later play loads
		// again.
		if (animationList.size() > 0) {
			this.handler = new AerisAnimateHandler(animationList, mapView.getAnimationView());
			if (tileDisplayDelegate != null) {
				this.handler.setTitleDisplayDelegate(tileDisplayDelegate);
			}
			if (stepDelegate != null) {
				this.handler.setStepDelegate(stepDelegate);
			}
			startHandler();
		}
	}

	private void startHandler() {
		// Without options the engine's default speed is used. With options, the speed is clamped.
		// For example, with minRate 200 and maxRate 2000, a speed of 50 becomes 200 and a speed of
		// 3000 becomes 2000. If reading the speed throws, 500 is used.
		float animationDelay = AerisMapsEngine.getInstance(mapView.getContext()).getDefaultAnimationSpeed();
		try {
			if (options != null) {
				animationDelay = options.getAnimationSpeed() < minRate ? minRate :
						options.getAnimationSpeed() > maxRate ? maxRate : options.getAnimationSpeed();
			}
		}
		catch (Exception ignored) {
			animationDelay = 500;
		}
		
		// The static overlays stay hidden while frames play, and hideAnimation shows them again.
		mapView.setTileOverlayVisible(false);
		mapView.setPointAndPolyOverlayVisible(false);
		if (stepDelegate != null) {
			mapView.setStepViewVisibility(true);
		}
		// The cast drops any fractional part of the delay. The state becomes RUNNING only after
		// the handler has started.
		this.handler.start((int) animationDelay);
		currentState = AnimationState.RUNNING;
	}

}

/*
 * A frame layout that inflates its map layout and links the Aeris map view to the animation view
 * and Google MapView found in it. Only the (Context, AttributeSet) constructor does this wiring.
 * The longer constructors chain to it without using their bundle or map type, and the Context-only
 * constructor inflates nothing, so both getters then return null.
 */
package com.lannebex.aeris.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.maps.MapView;

public class AerisMapContainerView extends FrameLayout
{

    AerisMapView m_aerisMapView;
    AnimationView m_animationView;

    public AerisMapContainerView(Context context)
    {
        super(context);
    }

    public AerisMapContainerView(Context context, AttributeSet attrs, Bundle savedInstanceState, AerisMapView.AerisMapType mapType)
    {
        this(context, attrs, savedInstanceState);
    }

    public AerisMapContainerView(Context context, AttributeSet attrs, Bundle savedInstanceState)
    {
        this(context, attrs);
    }

    public AerisMapContainerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_aerismapcontainerview, this, true);
        // These lookups must follow the inflate call, since all three views come from the inflated
        // layout.
        m_aerisMapView = (AerisMapView) findViewById(R.id.aerisMapView);
        m_animationView = (AnimationView) findViewById(R.id.animationView);
        // The map view is given the animation container and the Google MapView here.
        m_aerisMapView.setAnimationContainer(m_animationView);
        MapView googleMapView = (MapView) findViewById(R.id.mvGoogleMapView);
        m_aerisMapView.setGoogleMapView(googleMapView);

    }

    public AerisMapView getAerisMapView()
    {
        return m_aerisMapView;
    }

    public AnimationView getAnimationView()
    {
        return m_animationView;
    }

}

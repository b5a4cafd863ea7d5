package com.fentaria.cosmic.UI;

import com.fentaria.scene.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime group of HUD components. HUD.addComponent puts the container's node and every member's
 * node directly under the HUD root, so members keep their own HUD poses and are not moved by the
 * container's node. Instead the container passes its pan and visibility calls on to every member
 * (nested containers pass them on again), while keeping its own pan state, so isPannedIn() and
 * friends describe the group as a whole.
 * <p>
 * A pan in therefore shows all members; callers hide single members again afterwards when needed.
 * </p>
 */
public class UIContainer extends UIComponent
{
	/**
	 * Members in the order they were added; HUD.addComponent adds them in this order.
	 */
	public List<UIComponent>	components	= new ArrayList<UIComponent>();

	public UIContainer(Node node)
	{
		super(node);
	}

	@Override
	public void panIn()
	{
		super.panIn();
		for (int i = 0; i < components.size(); i++)
		{
			components.get(i).panIn();
		}
	}

	@Override
	public void panOut()
	{
		super.panOut();
		for (int i = 0; i < components.size(); i++)
		{
			components.get(i).panOut();
		}
	}

	@Override
	public void panInWithoutSettingAlpha()
	{
		super.panInWithoutSettingAlpha();
		for (int i = 0; i < components.size(); i++)
		{
			components.get(i).panInWithoutSettingAlpha();
		}
	}

	@Override
	public void panOutWithoutSettingAlpha()
	{
		super.panOutWithoutSettingAlpha();
		for (int i = 0; i < components.size(); i++)
		{
			components.get(i).panOutWithoutSettingAlpha();
		}
	}

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		for (int i = 0; i < components.size(); i++)
		{
			components.get(i).setVisible(visible);
		}
	}

	@Override
	public void setNodeMatrixIn()
	{
		super.setNodeMatrixIn();
		for (int i = 0; i < components.size(); i++)
		{
			components.get(i).setNodeMatrixIn();
		}
	}

	@Override
	public void setNodeMatrixOut()
	{
		super.setNodeMatrixOut();
		for (int i = 0; i < components.size(); i++)
		{
			components.get(i).setNodeMatrixOut();
		}
	}

	/**
	 * Every member gets setPannedIn, so each member's own listener sees its done callback once.
	 */
	@Override
	public void setPannedIn()
	{
		snapSelf(true);
		for (int i = 0; i < components.size(); i++)
		{
			components.get(i).setPannedIn();
		}
		if (listener != null)
			listener.onPanInDone();
	}

	@Override
	public void setPannedIn_dontNotifyListener()
	{
		snapSelf(true);
		for (int i = 0; i < components.size(); i++)
		{
			components.get(i).setPannedIn_dontNotifyListener();
		}
	}

	@Override
	public void setPannedOut()
	{
		snapSelf(false);
		for (int i = 0; i < components.size(); i++)
		{
			components.get(i).setPannedOut();
		}
		if (listener != null)
			listener.onPanOutDone();
	}

	@Override
	public void setPannedOut_dontNotifyListener()
	{
		snapSelf(false);
		for (int i = 0; i < components.size(); i++)
		{
			components.get(i).setPannedOut_dontNotifyListener();
		}
	}

	/**
	 * The container's own part of UIComponent.setPannedIn/Out_dontNotifyListener. It is done here
	 * rather than through super, because super starts the pan with panIn()/panOut(), which this
	 * class passes on to the members as an animated pan.
	 */
	private void snapSelf(boolean toIn)
	{
		in = toIn;
		if (listener != null)
		{
			if (toIn)
				listener.onPanInStart();
			else
				listener.onPanOutStart();
		}
		action = stop;
		alpha = toIn ? 1 : 0;
		if (node != null)
		{
			node.getTransform().getLocalMatrix().set(toIn ? matIn : matOut);
			node.getTransform().dirty = true;
		}
	}
}

package com.fentaria.cosmic.UI;

import com.fentaria.cosmic.RenderComponentManager;
import com.fentaria.scene.Node;
import com.fentaria.scene.Transform;
import com.fentaria.tools.CosmicResource;

import java.io.ObjectInputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Named tree of UI elements, as stored in a .cui layout file (one Java-serialized
 * CosmicUIContainer, read by load). initialize() builds every element and a {@link UIContainer}
 * that holds their runtime components, so pan and visibility calls on getContainer() reach the
 * whole group. Element poses are HUD coordinates of their own; they are not relative to the
 * container.
 * <p>
 * A layout file is written with plain Java: build the tree with the constructors and public fields
 * of CosmicUIContainer, CosmicUIButton, CosmicUIImage and CosmicUILabel, add the elements with
 * addSubComponent, and write the root container with an ObjectOutputStream.
 * </p>
 */
public class CosmicUIContainer extends CosmicUIComponent
{
	static final long						serialVersionUID	= 1L;

	/** Direct members, in add order. */
	public ArrayList<CosmicUIComponent>	subComponents		= new ArrayList<CosmicUIComponent>();

	public CosmicUIContainer(String name)
	{
		this.name = name;
	}

	/**
	 * Copies the description (and shared runtime references) of other. When other is a container,
	 * this container takes its members too; the member objects are shared, not copied.
	 */
	@Override
	public void set(CosmicUIComponent other)
	{
		super.set(other);
		if (other instanceof CosmicUIContainer)
		{
			subComponents = new ArrayList<CosmicUIComponent>(((CosmicUIContainer) other).subComponents);
		}
	}

	/**
	 * Adds an element to this container. Elements added after initialize() are not built until the
	 * container is initialized again.
	 */
	public void addSubComponent(CosmicUIComponent comp)
	{
		subComponents.add(comp);
	}

	public List<CosmicUIComponent> getSubComponents()
	{
		return subComponents;
	}

	/**
	 * Searches the members of this container and, below them, the members of nested containers,
	 * level by level, so the match closest to this container wins. This container's own name is
	 * not compared.
	 * 
	 * @return the element named name, or null when there is none.
	 */
	public CosmicUIComponent find(String name)
	{
		final ArrayDeque<CosmicUIContainer> queue = new ArrayDeque<CosmicUIContainer>();
		queue.add(this);
		while (!queue.isEmpty())
		{
			final CosmicUIContainer container = queue.poll();
			for (int i = 0; i < container.subComponents.size(); i++)
			{
				final CosmicUIComponent comp = container.subComponents.get(i);
				if (name.equals(comp.name))
				{
					return comp;
				}
				if (comp instanceof CosmicUIContainer)
				{
					queue.add((CosmicUIContainer) comp);
				}
			}
		}
		return null;
	}

	/**
	 * Builds an empty root node and the UIContainer, then initializes every member and adds its
	 * runtime component to the UIContainer. Everything starts panned out.
	 */
	@Override
	public void initialize()
	{
		if (root != null) { throw new java.lang.RuntimeException("Initializing CosmicUIContainer with a none null root: "
			+ root); }
		root = new Node(name, new Transform());
		final UIContainer container = new UIContainer(root);
		component = container;
		initializeUIComponent();
		for (int i = 0; i < subComponents.size(); i++)
		{
			final CosmicUIComponent comp = subComponents.get(i);
			comp.initialize();
			container.components.add(comp.getComponent());
		}
		notifyInitialized();
	}

	/**
	 * @return the runtime container, or null before initialize().
	 */
	public UIContainer getContainer()
	{
		return (UIContainer) component;
	}

	/**
	 * Adds the runtime container, and with it every member, to the engine's HUD.
	 */
	public void addToHUD()
	{
		RenderComponentManager.inst.getHUD().addComponent(getContainer());
	}

	@Override
	public void clear()
	{
		super.clear();
		for (int i = 0; i < subComponents.size(); i++)
		{
			subComponents.get(i).clear();
		}
	}

	@Override
	public void refreshTextures()
	{
		super.refreshTextures();
		for (int i = 0; i < subComponents.size(); i++)
		{
			subComponents.get(i).refreshTextures();
		}
	}

	public static CosmicUIContainer load(String filePath)
	{
		System.out.println("Load CosmicUIContainer from " + filePath);
		CosmicUIContainer comp;
		CosmicResource resource = new CosmicResource(filePath);
		try
		{
			try (java.io.InputStream stream = resource.getStream(); ObjectInputStream in = new ObjectInputStream(stream))
			{
				comp = (CosmicUIContainer) in.readObject();
				in.close();
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		return comp;
	}
}

package com.fentaria.cosmic;

import com.fentaria.Cosmic;
import com.fentaria.cosmic.UI.CosmicUIComponent;
import com.fentaria.cosmic.UI.CosmicUIContainer;
import com.fentaria.cosmic.UI.HUD;
import com.fentaria.cosmic.UI.UIComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This component is added to an entity in order to add UI objects to the HUD renderer.
 * This class contains the root {@link CosmicUIComponent} of this HUDComponent. The root
 * {@link CosmicUIComponent} may be located at the top of a series of
 * {@link CosmicUIComponent}'s.
 * </p>
 * <p>
 * UI Components are added to the {@link HUD} when its owner {@link Entity}
 * becomes live. UI Components are removed from the HUD when its owner
 * {@link Entity} becomes non-live.
 * </p>
 * 
 */
public class HUDComponent extends EntityComponent {

	/**
	 * The old root is removed from the HUD even when this component is not live, but the new root
	 * is added only when live; otherwise activated() adds it later. The field is replaced even
	 * when there is no HUD.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This Component is the root {@link CosmicUIComponent} of the HUDComponent.
	 */
	private CosmicUIComponent component;

	/**
	 * <p>
	 * Creates an instance of HUDComponent with the given root component.
	 * </p>
	 */
	public HUDComponent( CosmicUIComponent component ) {
		super();
		this.component = component;
	}

	/**
	 * @return The root component of this HUDComponent.
	 */
	public CosmicUIComponent getComponent() {
		return component;
	}

	/**
	 * <p>
	 * Sets the root UIComponent by removing the current component from the
	 * hud and adding the provided component to the hud if this component is live.
	 * </p>
	 */
	public void setComponent( CosmicUIComponent component ) {
		// The HUD may be null, in which case only the field changes.
		HUD hud = RenderComponentManager.inst.getHUD();
		if ( hud != null ) {
			if ( this.component != null && this.component.getComponent() != null )
				hud.removeComponent( this.component.getComponent() );
			
			if ( component != null && component.getComponent() != null && isLive() )
				hud.addComponent( component.getComponent() );
		}
		
		this.component = component;
	}

	// Framework and Life Cycle Methods
	// //////////////////////////////////////////////////

	@Override
	protected void activated() {
		// A missing root, or a root whose UI component is null, leaves the HUD unchanged.
		if ( component != null ) {			
			
			if ( component.getComponent() != null ) {
				HUD hud = RenderComponentManager.inst.getHUD();
				if ( hud != null )
					hud.addComponent( component.getComponent() );
			
			}
			
		}
	}

	// //////////////////////////////////////////////////
	
	@Override
	protected void deactivated( Entity ent ) {
		if ( component != null ) {			
			
			if ( component.getComponent() != null ) {
				HUD hud = RenderComponentManager.inst.getHUD();
				if ( hud != null )
					hud.removeComponent( component.getComponent() );
			
			}
			
		}
	}

	// //////////////////////////////////////////////////
	
	/**
	 * This method initializes this component, see
	 * {@link CosmicUIComponent#initialize()} for more info.
	 */
	public void initialize() {		
		// The root component must be set before this is called.
		component.initialize();
	}

	// //////////////////////////////////////////////////
	
	/**
	 * This method is used to select the visible Cosmic UI Hud Components containing the given point.
	 * See {@link UIComponent#isPointInside(int, int, float)}.
	 * @param mouseX x mouse cursor location relative to the screen.
	 * @param mouseY y mouse cursor location relative to the screen.
	 * @param radius Area to search through.
	 * @return a list of all selected components.
	 */
	public List<CosmicUIComponent> selectHUDComponentsWithPoint( int mouseX, int mouseY, float radius ) {
		// A new list is built on each call; it is empty when no visible component contains the
		// point.
		List<CosmicUIComponent> selected = new ArrayList<CosmicUIComponent>();
		selectHUDComponentWithPointRec( component, selected, mouseX, mouseY, radius );
		return selected;
	}

	// //////////////////////////////////////////////////

	/**
	 * This is a recursive method used to search through a
	 * {@link CosmicUIComponent} to select those components.
	 * @param cosmicComp The current UI component being checked
	 * @param selected The list collecting the selected components.
	 * @param mouseX x mouse cursor location relative to the screen.
	 * @param mouseY y mouse cursor location relative to the screen.
	 * @param radius Area to search through.
	 */
	private void selectHUDComponentWithPointRec( CosmicUIComponent cosmicComp, List<CosmicUIComponent> selected, int mouseX, int mouseY, float radius ) {
		// A node whose UI component is null is skipped along with all of its children.
		UIComponent comp = cosmicComp == null ? null : cosmicComp.getComponent();
		if ( comp != null ) {
			if ( comp.isVisible() ) {			
				if (  comp.isPointInside( mouseX, mouseY, radius ) ) {
					Cosmic.selectEntityDevTools( Cosmic.getHUDComponent().entity );
					System.out.println( "HUDComponent selected: " + cosmicComp.name );
					selected.add( cosmicComp );
				}
			}
			// Children are searched even when the parent is hidden or not hit, so a visible child
			// of an invisible container can still be selected. Results are depth first, with each
			// parent ahead of its children.
			if ( cosmicComp instanceof CosmicUIContainer ) {
				CosmicUIContainer cosmicContainer = (CosmicUIContainer) cosmicComp;
				for ( CosmicUIComponent subComp : cosmicContainer.getSubComponents() )
					selectHUDComponentWithPointRec( subComp, selected, mouseX, mouseY, radius );
			}
		}
	}

	// //////////////////////////////////////////////////

}

/*
 * Builds the game's whole on-screen interface from the loaded HUD description and wires its
 * buttons to game actions in PvL, GameAudio and GameInput. The constructor finds named containers,
 * labels and buttons, adds a fuel bar built in code, and fills one MenuNavigation per screen so
 * key presses can drive whichever screen is current through currentNav. Screens hand off to each
 * other: the main menu leads to the four-frame intro or to level selection, and every level start
 * runs through the water curtain, whose finished pan-in starts the level a few render frames
 * later. The static UITouch flag is set on a button's id 1 event and cleared on its id 2 event.
 */
package com.ci.pvl;

import com.ci.pvl.actors.JetPack;
import com.ci.pvl.actors.Level;
import com.ci.pvl.actors.Vortex;
import com.ci.pvl.input.GameInput;
import com.ci.pvl.input.JetPackInputImpl;
import com.ci.pvl.input.MenuNavigation;
import com.fentaria.Cosmic;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.ProcessorComponentRenderUpdate;
import com.fentaria.cosmic.ProcessorComponentUpdate;
import com.fentaria.cosmic.TextureManager;
import com.fentaria.cosmic.UI.CosmicUIButton;
import com.fentaria.cosmic.UI.CosmicUIContainer;
import com.fentaria.cosmic.UI.CosmicUIImage;
import com.fentaria.cosmic.UI.CosmicUILabel;
import com.fentaria.cosmic.UI.CosmicUIProgressBar;
import com.fentaria.cosmic.UI.HUD;
import com.fentaria.cosmic.UI.ProgressBar;
import com.fentaria.cosmic.UI.UIButton;
import com.fentaria.cosmic.UI.UIComponent;
import com.fentaria.cosmic.UI.UIContainer;
import com.fentaria.jist3d.render.Appearance;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.tools.TextureLoader;
import com.fentaria.utils.CosmicTimerNano;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * zLayers and UITouch are static, so building a second instance regenerates zLayers and every
 * instance shares one UITouch flag.
 */
public class GameUI
{
	// ////////////////////////////////////////////////////////////////////////
	// //// S T A T I C   F I N A L   M E M B E R S
	// ////////////////////////////////////////////////////////////////////////

	public static final int lastLevelIndex = 8;

	// ////////////////////////////////////////////////////////////////////////
	// //// M E M B E R S
	// ////////////////////////////////////////////////////////////////////////

	static float[] zLayers;

	/** Component collections */
	CosmicUIContainer gameHUD, menu, audio, levelSelection, gamePaused, endGameStatsContainer,
			waterCurtainContainer;
	/**
	 * Labels found by name in the loaded HUD; setTimerText writes the same string into both
	 * endGameTime and pauseMenuTime.
	 */
	CosmicUILabel versionLabel, gamePointCounterLabel, gameBubbleCounterLabel, endGamePointCounterLabel,
			pauseMenuTime, endGameFuelPointCountLabel, endGameBubbleCounterLabel, endGameTime;
	/**
	 * Built in code by preInitFuelMeter rather than loaded from the UI file, and added to gameUI
	 * before gameHUD.initialize runs.
	 */
	CosmicUIProgressBar fuelbar;
	UIContainer textBox;

	/** Components for in-game along with some handling */
	CosmicUIContainer gameUI;
	/**
	 * Its toggle state is passed straight to PvL.pause, and togglePause sets it to match when
	 * pausing from a key, so the two stay in step.
	 */
	CosmicUIButton pauseButton;
	/**
	 * While the curtain is not panned out, the level buttons and the pause-menu restart button
	 * ignore their release events.
	 */
	CosmicUIImage waterCurtain;
	/**
	 * Help screens inside the pause container; showInfo picks infoImage1 for the first level and
	 * infoImage2 otherwise, and tapping either one hides it again.
	 */
	CosmicUIButton infoImage1, infoImage2;

	/** Manage the 10 level selection image buttons */
	CosmicUIButton[] levelButtons = new CosmicUIButton[10];
	/**
	 * Both are hidden once PvL.paid is true, by showMainMenu and backToLevelSelection
	 * respectively.
	 */
	CosmicUIButton buyButtonMenu, buyButtonLevelSelection;
	/**
	 * Joins levelSelectionNav once levelLocks[9] is false, and is hidden by backToLevelSelection
	 * while levelLocks[lastLevelIndex] is true.
	 */
	CosmicUIButton randomToggleButton;

	/** Fly/Pad Buttons */
	CosmicUIButton flyButton, padButton;
	/**
	 * Hidden along with the other in-game controls by transitionToLevel.
	 */
	CosmicUIImage padCrown;
	/**
	 * Read on every draw by the ScaleAnimation delegates installed in setGameUI; setting either
	 * one to true through its setter also forces the button's pressed look.
	 */
	boolean flyScaleAnimationOn = false;
	boolean padScaleAnimationOn = false;

	/**
	 * Counter images whose scale animation is driven by the two flags below; their setters only
	 * store the flag and change no look.
	 */
	CosmicUIImage gamePointCounterImage;
	CosmicUIImage gameBubbleCounterImage;
	boolean gamePointCounterImageScaleAnimationOn = false;
	boolean bubbleCounterImageScaleAnimationOn = false;

	/** Handle sound and sound button looks */
	CosmicUIButton soundButton = null;
	/**
	 * Null until setAudioButtons runs, which is why setMusicToggleOn checks for null before using
	 * it.
	 */
	CosmicUIButton musicButton = null;
	/**
	 * Debounce timer for the music button; a release counts only if more than 0.5 has passed on
	 * this timer since the last accepted one.
	 */
	CosmicTimerNano musicButtonTimer = new CosmicTimerNano();

	/** Menu controllers */
	MenuNavigation startMenuNav, levelSelectionNav, pauseMenuNav, endGameMenuNav;
	// Only one can be active at a time.
	MenuNavigation currentNav = null;
	/**
	 * Holds the navigation that was active when a buy button was released, so setPreBuyNav can put
	 * it back afterwards.
	 */
	MenuNavigation preBuyNav = null;

	/** The state of the UI */
	static boolean UITouch = false;

	// #####
	// Intro
	// #####
	CosmicUIContainer intro;
	/**
	 * Shown one at a time; each frame waits, pans in, waits again, then hands over to the next
	 * through the delayed triggers below.
	 */
	CosmicUIImage intro_frame1, intro_frame2, intro_frame3, intro_frame4;
	/**
	 * Delays passed to the triggers: BeforePan is the wait before a frame pans in, AfterPan is the
	 * wait after its pan-in ends; these must stay above the triggers because field initializers
	 * run in textual order.
	 */
	float intoFrame1BeforePan = 2.0f, intoFrame1AfterPan = 2.0f;
	/**
	 * Frame 2, for example, waits 1.0 before panning in and 1.5 after the pan finishes before
	 * frame 3 appears.
	 */
	float intoFrame2BeforePan = 1.0f, intoFrame2AfterPan = 1.5f;
	float intoFrame3BeforePan = 1.5f, intoFrame3AfterPan = 1.5f;
	float intoFrame4BeforePan = 1.5f, intoFrame4AfterPan = 2.0f;
	/**
	 * The chain for each frame runs watch trigger, then panIn, then that frame's onPanInDone
	 * listener from setIntro, which starts the switch trigger, which shows the next frame and
	 * starts its watch trigger.
	 */
	ProcessorComponentUpdate.DelayedTrigger introDelay_frame1_watch = new ProcessorComponentUpdate.DelayedTrigger(
			"introDelay_frame1_watch", intoFrame1BeforePan,
			new ProcessorComponentUpdate.DelayedTrigger.DelayedTriggerListener()
			{
				@Override
				public void onDelayedTrigger()
				{
					// Starts frame 1's pan-in; its completion is what starts
					// introDelay_frame1_switch.
					intro_frame1.getComponent().panIn();
				}
			});
	/**
	 * Started only from frame 1's onPanInDone listener, not directly by any other trigger.
	 */
	ProcessorComponentUpdate.DelayedTrigger introDelay_frame1_switch = new ProcessorComponentUpdate.DelayedTrigger(
			"introDelay_frame1_switch", intoFrame1AfterPan,
			new ProcessorComponentUpdate.DelayedTrigger.DelayedTriggerListener()
			{
				@Override
				public void onDelayedTrigger()
				{
					// Hides the finished frame before showing the next, so only one frame is ever
					// visible.
					intro_frame1.getComponent().setVisible(false);
					intro_frame2.getComponent().setVisible(true);
					// introDelay_frame2_watch is declared further down; that is allowed here
					// because this body runs only after construction, when every field is set.
					introDelay_frame2_watch.start();
				}
			});
	/**
	 * Started by introDelay_frame1_switch once frame 2 is visible.
	 */
	ProcessorComponentUpdate.DelayedTrigger introDelay_frame2_watch = new ProcessorComponentUpdate.DelayedTrigger(
			"introDelay_frame2_watch", intoFrame2BeforePan,
			new ProcessorComponentUpdate.DelayedTrigger.DelayedTriggerListener()
			{
				@Override
				public void onDelayedTrigger()
				{
					// When this pan-in ends, frame 2's listener starts introDelay_frame2_switch.
					intro_frame2.getComponent().panIn();
				}
			});
	/**
	 * Waits intoFrame2AfterPan after frame 2 has panned in before moving to frame 3.
	 */
	ProcessorComponentUpdate.DelayedTrigger introDelay_frame2_switch = new ProcessorComponentUpdate.DelayedTrigger(
			"introDelay_frame2_switch", intoFrame2AfterPan,
			new ProcessorComponentUpdate.DelayedTrigger.DelayedTriggerListener()
			{
				@Override
				public void onDelayedTrigger()
				{
					// Same hand-over as frame 1: hide, show the next, start its watch.
					intro_frame2.getComponent().setVisible(false);
					intro_frame3.getComponent().setVisible(true);
					introDelay_frame3_watch.start();
				}
			});
	/**
	 * Started by introDelay_frame2_switch once frame 3 is visible.
	 */
	ProcessorComponentUpdate.DelayedTrigger introDelay_frame3_watch = new ProcessorComponentUpdate.DelayedTrigger(
			"introDelay_frame3_watch", intoFrame3BeforePan,
			new ProcessorComponentUpdate.DelayedTrigger.DelayedTriggerListener()
			{
				@Override
				public void onDelayedTrigger()
				{
					// Completion is picked up by frame 3's listener, which starts
					// introDelay_frame3_switch.
					intro_frame3.getComponent().panIn();
				}
			});
	/**
	 * Waits intoFrame3AfterPan after frame 3 has panned in.
	 */
	ProcessorComponentUpdate.DelayedTrigger introDelay_frame3_switch = new ProcessorComponentUpdate.DelayedTrigger(
			"introDelay_frame3_switch", intoFrame3AfterPan,
			new ProcessorComponentUpdate.DelayedTrigger.DelayedTriggerListener()
			{
				@Override
				public void onDelayedTrigger()
				{
					// Hides frame 3, shows frame 4 and starts its watch trigger.
					intro_frame3.getComponent().setVisible(false);
					intro_frame4.getComponent().setVisible(true);
					introDelay_frame4_watch.start();
				}
			});
	/**
	 * Started by introDelay_frame3_switch once frame 4 is visible.
	 */
	ProcessorComponentUpdate.DelayedTrigger introDelay_frame4_watch = new ProcessorComponentUpdate.DelayedTrigger(
			"introDelay_frame4_watch", intoFrame4BeforePan,
			new ProcessorComponentUpdate.DelayedTrigger.DelayedTriggerListener()
			{
				@Override
				public void onDelayedTrigger()
				{
					// Completion is picked up by frame 4's listener, which starts
					// introDelay_frame4_switch.
					intro_frame4.getComponent().panIn();
				}
			});
	/**
	 * Last link in the chain; it does not hide frame 4, because the water curtain covers the
	 * screen instead.
	 */
	ProcessorComponentUpdate.DelayedTrigger introDelay_frame4_switch = new ProcessorComponentUpdate.DelayedTrigger(
			"introDelay_frame4_switch", intoFrame4AfterPan,
			new ProcessorComponentUpdate.DelayedTrigger.DelayedTriggerListener()
			{
				@Override
				public void onDelayedTrigger()
				{
					// Ends the intro by running the curtain transition into level index 0.
					transitionToLevel(0);
				}
			});

	/**
	 * Stored by transitionToLevel and read only when the curtain's pan-in has finished, since the
	 * level starts at that point rather than when the transition is requested.
	 */
	int waterCurtainLevelIndex = 0;

	// ////////////////////////////////////////////////////////////////////////
	// //// C O N S T R U C T O R S
	// ////////////////////////////////////////////////////////////////////////

	/**
	 * Loads the UI and sets all the button listeners.
	 * 
	 * @param _versionLabel
	 *            The version label to show in the menu.
	 */
	public GameUI(String _versionLabel)
	{
		/** Initialize the HUD related member variables */
		zLayers = HUD.generateHUDZLayers(10, 0.0001f);

		// #####
		// Load
		// #####
		Cosmic.getHUDComponent().getComponent().name = "PvLHUD";
		// Cast after renaming: every later lookup goes through gameHUD.find on this container.
		gameHUD = (CosmicUIContainer) Cosmic.getHUDComponent().getComponent();
		// Replaces the HUD's content with the tree loaded from ui/PvLHUD.cui; each find below
		// depends on the names in that file.
		gameHUD.set(CosmicUIContainer.load("ui/PvLHUD.cui"));
		// Must be found before preInitFuelMeter, which adds the fuel bar to this container.
		gameUI = (CosmicUIContainer) gameHUD.find("game");

		// ///////////////////////////////////////
		// //Add the fuel bar pre UI initialize
		preInitFuelMeter();

		// The fuel bar is added before this call, and postInitFuelMeter reads its quad appearance
		// only after it; keep that order.
		gameHUD.initialize();
		gameHUD.addToHUD();

		// Prints the version passed in, framed by blank lines, to standard output.
		System.out.println("\n\n\n" + "                      Version:\n" + _versionLabel + "\n\n\n");

		// ////////////////////////
		// //Other stuff...
		versionLabel = (CosmicUILabel) gameHUD.find("version");
		// Shows the version text and starts panning the label in right away.
		versionLabel.getTextPG().setText(_versionLabel);
		versionLabel.getComponent().panIn();

		// ########
		// Set game
		// ########
		setGameUI();

		// ########
		// Set menu
		// ########
		setMenu();

		// ################
		// Level selection
		// ################
		setLevelSelection();

		// ######
		// Intro
		// ######
		setIntro();

		// #############
		// Water Curtain
		// #############
		setWaterCurtain();

		// #############
		// End Game Stats
		// #############
		setEndGameStats();

		// Must run after setGameUI, setMenu and setLevelSelection, because it appends to
		// startMenuNav, levelSelectionNav and pauseMenuNav and adds pauseButton; called earlier it
		// would throw NullPointerException on a null nav.
		setAudioButtons();

		// ############################
		// Post UI initializing stuff
		// ############################

		/** Fuel Meter const modify */
		fuelMeterSlowUVAnimation();
		// Runs after initialization because it changes appearances of the fuel bar's quads created
		// during initialize.
		postInitFuelMeter();

		// The whole HUD stays hidden after construction until its container is made visible again.
		gameHUD.getContainer().setVisible(false);
	}

	// ////////////////////////////////////////////////////////////////////////
	// //// M E T H O D S
	// ////////////////////////////////////////////////////////////////////////

	private void setEndGameStats()
	{
		// Looks up the end-of-level screen; labels and buttons below are found inside it by name.
		endGameStatsContainer = (CosmicUIContainer) gameHUD.find("endGameStats");

		// Time
		endGameTime = (CosmicUILabel) endGameStatsContainer.find("time");

		// Menu button
		final CosmicUIButton backToLevelSelectionButton = (CosmicUIButton) endGameStatsContainer.find("menu");
		backToLevelSelectionButton.getButton().addListener(new UIButton.UIButtonListener()
		{
			@Override
			public void processEvent(UIButton.UIButtonEvent ae)
			{
				// Every listener here uses the same pattern: id 1 only sets UITouch, and id 2
				// clears it and then performs the button's action.
				if (ae.id == 1)
				{
					UITouch = true;
				}
				else if (ae.id == 2)
				{
					UITouch = false;

					System.out.println("EndGameScreen: Menu Button");

					// Hides the stats screen and stops the running level before
					// backToLevelSelection swaps screens; the level may be null, hence the check.
					endGameStatsContainer.getContainer().setVisible(false);
					Level level = PvL.getLevel();
					if (level != null)
						level.setLevelRunning(false);
					backToLevelSelection();
				}
			}
		});

		// Restart button
		final CosmicUIButton restartButton = (CosmicUIButton) endGameStatsContainer.find("restart");
		restartButton.getButton().addListener(new UIButton.UIButtonListener()
		{
			@Override
			public void processEvent(UIButton.UIButtonEvent ae)
			{
				if (ae.id == 1)
				{
					UITouch = true;
				}
				else if (ae.id == 2)
				{
					UITouch = false;

					System.out.println("EndGameScreen: Restart Button");

					// Plays the click before restarting, after which the stats screen is hidden so
					// it does not stay over the restarted level.
					GameAudio.playSound(GameAudio.Sounds.MenuButton);

					endGameStatsContainer.getContainer().setVisible(false);
					PvL.restartLevel();
				}
			}
		});

		// Next button
		final CosmicUIButton nextButton = (CosmicUIButton) endGameStatsContainer.find("nextLevel");
		nextButton.getButton().addListener(new UIButton.UIButtonListener()
		{
			@Override
			public void processEvent(UIButton.UIButtonEvent ae)
			{
				if (ae.id == 1)
				{
					UITouch = true;
				}
				else if (ae.id == 2)
				{
					UITouch = false;

					System.out.println("EndGameScreen: nextLevel Button");

					// Does not start the next level here; it only marks the level's vortex as
					// player-ready, and either the level or its vortex may be null.
					Level level = PvL.getLevel();
					if (level != null)
					{
						Vortex vortex = level.getVortex();
						if (vortex != null)
						{
							vortex.setPlayerReady();
						}
					}
				}
			}
		});

		// Point count
		endGamePointCounterLabel = (CosmicUILabel) endGameStatsContainer.find("pointCount");

		endGameBubbleCounterLabel = (CosmicUILabel) endGameStatsContainer.find("bubbleCount");

		// Filled with values by other code through the getters below.
		endGameFuelPointCountLabel = (CosmicUILabel) endGameStatsContainer.find("fuelPointCount");

		// Order is menu, next, restart; setFirstButton(1) therefore points at nextButton, index 1
		// in that list.
		endGameMenuNav = new MenuNavigation();
		endGameMenuNav.setFirstButton(1);
		endGameMenuNav.getButtons().add(backToLevelSelectionButton);
		endGameMenuNav.getButtons().add(nextButton);
		endGameMenuNav.getButtons().add(restartButton);
	}

	/**
	 * Prepares the full-screen curtain used for every level transition and arranges for the level
	 * to start after it has covered the screen.
	 */
	private void setWaterCurtain()
	{
		waterCurtainContainer = (CosmicUIContainer) gameHUD.find("waterCurtain");

		// #########
		// Texture 1
		// #########

		waterCurtain = (CosmicUIImage) waterCurtainContainer.find("water");

		CosmicUIImage loading = (CosmicUIImage) waterCurtainContainer.find("loading");
		Appearance loading_app = loading.getQuad().getShape().getAppearance();
		// Alpha test threshold 0.5 for the loading image.
		loading_app.alphaTestValue = 0.5f;

		// ####################
		// Set texture mapping
		// ####################
		float textureWrap = 1.777f;
		// Four (u, v) pairs, one per quad corner: u runs from 0 to textureWrap (1.777) across the
		// width and v from 0.99 down to 0.
		float texCoords[] = new float[] {
			0,
			0.99f,
			textureWrap,
			0.99f,
			0,
			0,
			textureWrap,
			0
		};

		Shape shape = waterCurtain.getQuad().getShape();
		// Rewinding first makes put write from position 0 and overwrite the existing eight
		// coordinates; from any other position it would write past them or throw
		// BufferOverflowException.
		shape.getGeometry().textureCoordArray[0].getBuffer().rewind();
		((FloatBuffer) (shape.getGeometry().textureCoordArray[0].getBuffer())).put(texCoords);

		// ########################
		// End set texture mapping
		// ########################

		waterCurtain.getComponent().setListener(
				new UIComponent.UIComponentDefaultListener(waterCurtain.getComponent())
				{
					@Override
					public void onPanInDone()
					{
						// Keeps the default pan-in handling before adding the delayed level start.
						super.onPanInDone();

						// One-off processor: the instance initializer below registers it with
						// activated(), and it removes itself with deactivated once its work is
						// done.
						new ProcessorComponentRenderUpdate()
						{
							int counter = 0;
							{
								activated();
							}

							@Override
							public void renderUpdate(Object glHandle)
							{
								// counter reaches 11 on the eleventh renderUpdate call, so the
								// level starts then, after ten rendered frames with the curtain
								// fully in.
								counter++;
								// Wait a few render frames before starting the level
								if (counter > 10)
								{
									onWaterCurtainPanInDone();
									// Deactivates right after starting the level so
									// onWaterCurtainPanInDone runs only once for this pan-in.
									deactivated(null);
								}
							}
						};
					}
				});
	}

	/**
	 * Wires the shared sound and music buttons and appends them to the navigation lists built
	 * earlier.
	 */
	private void setAudioButtons()
	{
		// ##########
		// Sound FX button
		// ##########
		audio = (CosmicUIContainer) gameHUD.find("audio");

		soundButton = (CosmicUIButton) audio.find("sound");
		soundButton.getButton().addListener(new UIButton.UIButtonListener()
		{
			@Override
			public void processEvent(UIButton.UIButtonEvent ae)
			{
				if (ae.id == 1)
				{
					UITouch = true;
				}
				else if (ae.id == 2)
				{
					UITouch = false;

					// The toggle state is inverted: a button that is toggled on means sound off,
					// so the new setting is the opposite of isToggleOn.
					boolean toggleOn = ae.button.isToggleOn() ? false : true;
					System.out.println("UI Buttons: Sound Button " + toggleOn);
					GameAudio.setSoundOn(toggleOn);
					GameAudio.playSound(GameAudio.Sounds.MenuButton);
				}
			}
		});

		// ############
		// Music button
		// ############
		musicButton = (CosmicUIButton) audio.find("music");

		// ###############################
		// Add audio buttons to the menus
		// ###############################
		levelSelectionNav.getButtons().add(musicButton);
		levelSelectionNav.getButtons().add(soundButton);

		startMenuNav.getButtons().add(soundButton);
		startMenuNav.getButtons().add(musicButton);

		pauseMenuNav.getButtons().add(musicButton);
		pauseMenuNav.getButtons().add(soundButton);
		// pauseMenuNav ends up as info, back to level selection, restart, music, sound, pause.
		pauseMenuNav.getButtons().add(pauseButton);

		// Initial look uses the same inversion: the button is toggled on when music is off.
		musicButton.getButton().setToggleOn(!GameAudio.isMusicOn());
		musicButton.getButton().addListener(new UIButton.UIButtonListener()
		{
			@Override
			public void processEvent(UIButton.UIButtonEvent ae)
			{
				if (ae.id == 1)
				{
					UITouch = true;
				}
				else if (ae.id == 2)
				{
					UITouch = false;

					// Accepted clicks restart the timer; a click within 0.5 of the last accepted
					// one changes nothing in GameAudio.
					if (musicButtonTimer.getTimeSinceStart() > 0.5)
					{
						musicButtonTimer.start();

						boolean toggleOn = ae.button.isToggleOn() ? false : true;
						System.out.println("UI Buttons: Music Button " + toggleOn);
						GameAudio.setMusicOn(toggleOn);
						GameAudio.playSound(GameAudio.Sounds.MenuButton);
					}
					else
					{
						System.out.println("Clicked on the music button too soon...");
						// Undoes the toggle the press flipped, so the button's look keeps matching
						// the unchanged music setting.
						ae.button.setToggleOn(ae.button.isToggleOn() ? false : true);
					}
				}
			}
		});
	}

	/**
	 * Safe to call before setAudioButtons; until then it does nothing.
	 */
	public void setMusicToggleOn(boolean on)
	{
		if (musicButton != null)
			musicButton.getButton().setToggleOn(on);
	}

	/**
	 * Jumps straight into the intro: level selection and audio buttons are hidden at once without
	 * a pan, and the intro container is reset before frame 1 is shown.
	 */
	private void runIntroLevel1()
	{
		levelSelection.getContainer().setPannedOut();
		audio.getContainer().setPannedOut();

		intro.getContainer().setPannedOut();
		intro_frame1.getComponent().setVisible(true);
		// Starts the trigger chain that eventually calls transitionToLevel(0).
		introDelay_frame1_watch.start();
	}

	private void setIntro()
	{
		intro = (CosmicUIContainer) gameHUD.find("intro");
		// The intro begins hidden until runIntroLevel1 shows its first frame.
		intro.getContainer().setPannedOut();

		// ################
		// Frame 1 - shape
		// ################

		intro_frame1 = (CosmicUIImage) intro.find("frame1");
		// Each frame's pan-in completion starts that frame's switch trigger; the default listener
		// behavior runs first.
		intro_frame1.getComponent().setListener(
				new UIComponent.UIComponentDefaultListener(intro_frame1.getComponent())
				{
					@Override
					public void onPanInDone()
					{
						super.onPanInDone();
						introDelay_frame1_switch.start();
					}
				});

		// ################
		// Frame 2 - shape
		// ################

		intro_frame2 = (CosmicUIImage) intro.find("frame2");
		intro_frame2.getComponent().setListener(
				new UIComponent.UIComponentDefaultListener(intro_frame2.getComponent())
				{
					@Override
					public void onPanInDone()
					{
						super.onPanInDone();
						introDelay_frame2_switch.start();
					}
				});

		// ################
		// Frame 3 - shape
		// ################

		intro_frame3 = (CosmicUIImage) intro.find("frame3");
		intro_frame3.getComponent().setListener(
				new UIComponent.UIComponentDefaultListener(intro_frame3.getComponent())
				{
					@Override
					public void onPanInDone()
					{
						super.onPanInDone();
						introDelay_frame3_switch.start();
					}
				});

		// ################
		// Frame 4 - shape
		// ################

		intro_frame4 = (CosmicUIImage) intro.find("frame4");
		intro_frame4.getComponent().setListener(
				new UIComponent.UIComponentDefaultListener(intro_frame4.getComponent())
				{
					@Override
					public void onPanInDone()
					{
						super.onPanInDone();
						introDelay_frame4_switch.start();
					}
				});

		// Pan rates are set after all four frames are found, since the method reads every frame.
		setIntroPanRates();
	}

	/**
	 * With no current navigation, for example during play or while a purchase runs, the key does
	 * nothing.
	 */
	public void menuKey()
	{
		if (currentNav != null)
		{
			currentNav.pressCurrentButton();
		}
	}

	public void menuKeyNext()
	{
		if (currentNav != null)
		{
			currentNav.navigateToNextButton();
		}
	}

	public void menuKeyPrev()
	{
		if (currentNav != null)
		{
			currentNav.navigateToPrevButton();
		}
	}

	/**
	 * Picks the action from whichever screen is panned in, with the main menu checked first and
	 * the end-game screen second.
	 */
	public void menuKeyOld()
	{
		// ##################################
		// Check what menu / end game screen
		// is showing
		// ##################################
		if (menu.getContainer().isPannedIn())
		{
			onMenuPlayButton();
		}
		else if (endGameStatsContainer.getContainer().isPannedIn())
		{
			System.out.println("EndGameScreen: nextLevel Button");

			Level level = PvL.getLevel();
			if (level != null)
			{
				Vortex vortex = level.getVortex();
				if (vortex != null)
				{
					vortex.setPlayerReady();
				}
			}
		}
	}

	private void onMenuPlayButton()
	{
		System.out.println("Menu: Play Button");

		GameAudio.playSound(GameAudio.Sounds.MenuButton);

		// Clears navigation so key presses do nothing during the intro; backToLevelSelection
		// installs its own.
		currentNav = null;
		menu.getContainer().setPannedOut();
		// Reloads PvL.levelLocks, so the check below sees current lock values.
		refreshLevelLocks();

		// If the second level is still locked the player goes straight into the intro and level 1;
		// otherwise they see level selection.
		if (PvL.levelLocks[1])
		{
			runIntroLevel1();
		}
		else
		{
			backToLevelSelection();
		}
	}

	public void anyKey()
	{
		// Only acts while the in-game HUD is panned out, which is when the intro can be running.
		if (gameUI.getContainer().isPannedOut())
		{
			skipIntroFrames();
		}
	}

	/**
	 * Forces every frame to its panned-in state and stops every trigger with the non-notifying
	 * calls, so nothing further in the intro chain fires.
	 */
	public void skipAllIntroFrames()
	{
		intro_frame1.getComponent().setPannedIn_dontNotifyListener();
		intro_frame2.getComponent().setPannedIn_dontNotifyListener();
		intro_frame3.getComponent().setPannedIn_dontNotifyListener();
		intro_frame4.getComponent().setPannedIn_dontNotifyListener();
		introDelay_frame1_watch.delay.stopTimer_dontNotifyListener();
		introDelay_frame1_switch.delay.stopTimer_dontNotifyListener();
		introDelay_frame2_watch.delay.stopTimer_dontNotifyListener();
		introDelay_frame2_switch.delay.stopTimer_dontNotifyListener();
		introDelay_frame3_watch.delay.stopTimer_dontNotifyListener();
		introDelay_frame3_switch.delay.stopTimer_dontNotifyListener();
		introDelay_frame4_watch.delay.stopTimer_dontNotifyListener();
		introDelay_frame4_switch.delay.stopTimer_dontNotifyListener();
	}

	/**
	 * Unlike skipAllIntroFrames, these calls use the notifying variants, so the listeners still
	 * run and the chain moves to its next step.
	 */
	private void skipIntroFrames()
	{
		if (intro_frame1.getComponent().isPanningIn())
		{
			intro_frame1.getComponent().setPannedIn();
		}
		if (intro_frame2.getComponent().isPanningIn())
		{
			intro_frame2.getComponent().setPannedIn();
		}
		if (intro_frame3.getComponent().isPanningIn())
		{
			intro_frame3.getComponent().setPannedIn();
		}
		if (intro_frame4.getComponent().isPanningIn())
		{
			intro_frame4.getComponent().setPannedIn();
		}

		// Only stops triggers whose update entity is live, so idle triggers are left untouched.
		if (introDelay_frame1_watch.updateEntity.isLive())
		{
			introDelay_frame1_watch.delay.stopTimer();
		}
		if (introDelay_frame1_switch.updateEntity.isLive())
		{
			introDelay_frame1_switch.delay.stopTimer();
		}

		if (introDelay_frame2_watch.updateEntity.isLive())
		{
			introDelay_frame2_watch.delay.stopTimer();
		}
		if (introDelay_frame2_switch.updateEntity.isLive())
		{
			introDelay_frame2_switch.delay.stopTimer();
		}

		if (introDelay_frame3_watch.updateEntity.isLive())
		{
			introDelay_frame3_watch.delay.stopTimer();
		}
		if (introDelay_frame3_switch.updateEntity.isLive())
		{
			introDelay_frame3_switch.delay.stopTimer();
		}

		if (introDelay_frame4_watch.updateEntity.isLive())
		{
			introDelay_frame4_watch.delay.stopTimer();
		}
		if (introDelay_frame4_switch.updateEntity.isLive())
		{
			introDelay_frame4_switch.delay.stopTimer();
		}
	}

	/**
	 * Per-frame pan rates; frame 4 uses about one third, the slowest of the four.
	 */
	private void setIntroPanRates()
	{
		intro_frame1.getComponent().panRate = 0.4f;
		intro_frame2.getComponent().panRate = 0.5f;
		intro_frame3.getComponent().panRate = 0.4f;
		intro_frame4.getComponent().panRate = 0.333333333f;
	}

	public void transitionToLevel(int levelIndex)
	{
		// /////////////////////////////////
		// Clear the current menu navigation
		// /////////////////////////////////
		clearCurrentMenuNav();

		// Remembered for onWaterCurtainPanInDone, which starts this level once the curtain is in.
		waterCurtainLevelIndex = levelIndex;

		// Hides the in-game controls so they are not shown over the curtain or the loading level.
		fuelbar.getComponent().setVisible(false);
		flyButton.getComponent().setVisible(false);
		padButton.getComponent().setVisible(false);
		padCrown.getComponent().setVisible(false);

		// These pan out only if currently panned in, so calling it from the intro or level
		// selection is harmless.
		gamePaused.getContainer().panOutIfPannedIn();
		audio.getContainer().panOutIfPannedIn();

		infoImage1.getComponent().setVisible(false);
		infoImage2.getComponent().setVisible(false);

		// Making the container visible before panIn is what lets the curtain appear; its pan-in
		// listener drives the rest.
		waterCurtainContainer.getContainer().setVisible(true);
		waterCurtainContainer.getComponent().panIn();
	}

	private void onWaterCurtainPanInDone()
	{
		// Removes the previous level's entity from its parent before PvL.startLevel creates the
		// new one.
		if (PvL.getLevel() != null)
			PvL.getLevel().getEntity().removeFromParent();
		PvL.startLevel(waterCurtainLevelIndex);

		// Resets the intro and level selection while the curtain still covers them, so neither
		// shows once it leaves.
		intro.getContainer().setPannedOut();
		levelSelection.getComponent().setPannedOut();
	}

	private void setMenu()
	{
		// #############
		// Menu content
		// #############
		menu = (CosmicUIContainer) gameHUD.find("menu");

		// ##########
		// Play Button
		// ##########
		final CosmicUIButton playButton = (CosmicUIButton) menu.find("play");
		playButton.getButton().addListener(new UIButton.UIButtonListener()
		{
			@Override
			public void processEvent(UIButton.UIButtonEvent ae)
			{
				if (ae.id == 1)
				{
					UITouch = true;
				}
				else if (ae.id == 2)
				{
					UITouch = false;

					onMenuPlayButton();
				}
			}
		});

		// #########
		// Buy Button
		// #########
		buyButtonMenu = (CosmicUIButton) menu.find("buy");
		buyButtonMenu.getButton().addListener(new UIButton.UIButtonListener()
		{
			@Override
			public void processEvent(UIButton.UIButtonEvent ae)
			{
				if (ae.id == 1)
				{
					UITouch = true;
				}
				else if (ae.id == 2)
				{
					UITouch = false;

					System.out.println("Menu: Buy Button");

					GameAudio.playSound(GameAudio.Sounds.MenuButton);

					buy();
				}
			}
		});

		// #############
		// Menu navigation
		// #############
		startMenuNav = new MenuNavigation();
		startMenuNav.getButtons().add(buyButtonMenu);
		startMenuNav.getButtons().add(playButton);
		startMenuNav.setFirstButton(1);
	}

	/**
	 * Finds the level selection screen, wires its ten level buttons, random toggle and buy button,
	 * and builds its navigation.
	 */
	private void setLevelSelection()
	{
		// ###################
		// Level Selection content
		// ###################
		levelSelection = (CosmicUIContainer) gameHUD.find("levelSelection");
		CosmicUIImage background = (CosmicUIImage) levelSelection.find("background");
		background.getQuad().getShape().getAppearance();

		// #################
		// Island selection
		// #################
		for (int i = 0; i < levelButtons.length; i++)
		{
			// Buttons are named Level1 to Level10 in the UI file; index i maps to the name with
			// number i + 1.
			levelButtons[i] = (CosmicUIButton) levelSelection.find("Level" + (i + 1));
			levelButtons[i].getButton().addListener(new LevelSelectionButtonListener(i));
		}

		// ###############
		// Random Toggle
		// ###############
		randomToggleButton = (CosmicUIButton) levelSelection.find("RandomToggle");
		randomToggleButton.getButton().addListener(new UIButton.UIButtonListener()
		{
			@Override
			public void processEvent(UIButton.UIButtonEvent ae)
			{
				if (ae.id == 1)
				{
					UITouch = true;
				}
				else if (ae.id == 2)
				{
					UITouch = false;

					System.out.println("Level Selection: Random toggle " + ae.button.isToggleOn());

					GameAudio.playSound(GameAudio.Sounds.MenuButton);
				}
			}
		});

		// ###############
		// Buy Button Level Selection
		// ###############
		buyButtonLevelSelection = (CosmicUIButton) levelSelection.find("buy");
		buyButtonLevelSelection.getButton().addListener(new UIButton.UIButtonListener()
		{
			@Override
			public void processEvent(UIButton.UIButtonEvent ae)
			{
				if (ae.id == 1)
				{
					UITouch = true;
				}
				else if (ae.id == 2)
				{
					UITouch = false;

					System.out.println("Level Selection: Buy");

					GameAudio.playSound(GameAudio.Sounds.MenuButton);

					buy();
				}
			}
		});

		// ##################
		// Menu Navigation
		// ##################
		levelSelectionNav = new MenuNavigation();
		// Buy sits at index 0 and the level buttons at 1 to 10, so setFirstButton(1) below selects
		// Level1.
		levelSelectionNav.getButtons().add(buyButtonLevelSelection);
		for (int i = 0; i < 10; i++)
		{
			levelSelectionNav.getButtons().add(levelButtons[i]);
		}

		// ########################
		// Unlock random if needed
		// ########################
		addRandomButtonToLevelSelectionMenuNav();

		// Set after the optional random toggle is appended, which does not move index 1.
		levelSelectionNav.setFirstButton(1);
	}

	/**
	 * Adds the random toggle button to the level selection menu nav once the last level lock has been removed and the
	 * button is not in the nav yet.
	 */
	public void addRandomButtonToLevelSelectionMenuNav()
	{
		// The contains check lets this public method run repeatedly without adding the toggle
		// twice.
		if (!PvL.levelLocks[9] && !levelSelectionNav.getButtons().contains(randomToggleButton))
		{
			levelSelectionNav.getButtons().add(randomToggleButton);
		}
	}

	private void buy()
	{
		// Saves the current navigation before clearing it, so key presses do nothing during the
		// purchase and setPreBuyNav can restore them.
		System.out.println("Buy");

		preBuyNav = currentNav;
		clearCurrentMenuNav();
		PvL.buy();
	}

	public void setPreBuyNav()
	{
		// Restores whatever was saved by buy; if that was null, navigation stays off and a message
		// is printed.
		currentNav = preBuyNav;
		if (currentNav != null)
		{
			currentNav.resetFirstButton();
			currentNav.unselectCurrentButton();
		}
		else
		{
			System.out.println("currentNav = null in setPreBuyNav");
		}
	}

	public void refreshLevelLocks()
	{
		// Reloads the locks from PvL first, so every texture choice below uses fresh values.
		PvL.loadLevelLocks();

		for (int i = 0; i < levelButtons.length; i++)
		{
			int levelNumber = (i + 1);
			CosmicUIButton btn = levelButtons[i];
			// A button shows as locked if its level is locked, lies beyond lastLevelIndex, or is
			// past the free count while unpaid; with paid false and free 3, index 3 (level 4)
			// shows locked even when unlocked, and index 9 is always locked.
			if (PvL.levelLocks[i] || i > lastLevelIndex || (!PvL.paid && i >= PvL.free))
			{
				btn.buttonTexturePressed = "textures/ui/IslandSelect_Locked.png";
				btn.buttonTexture = "textures/ui/IslandSelect_Locked.png";
			}
			else
			{
				// Unlocked buttons use the same numbered island texture for normal and pressed
				// looks.
				btn.buttonTexture = "textures/ui/IslandSelect_" + levelNumber + ".png";
				btn.buttonTexturePressed = btn.buttonTexture;
			}
			// Clears any leftover toggle before the textures are reapplied.
			btn.getButton().setToggleOn(false);
			btn.refreshTextures();
		}
	}

	CosmicUIButton getBuyButtonMenu()
	{
		return buyButtonMenu;
	}

	CosmicUIButton getBuyButtonLevelSelection()
	{
		return buyButtonLevelSelection;
	}

	public void showMainMenu()
	{
		// Key navigation moves to the start menu before the screen pans in.
		currentNav = startMenuNav;

		menu.getContainer().panIn();
		audio.getContainer().panInIfPannedOut();

		gameUI.getContainer().panOutIfPannedIn();

		// Level selection and the pause screen are cut out instantly, while the game HUD pans out.
		levelSelection.getContainer().setPannedOut();
		gamePaused.getContainer().setPannedOut();

		// The buy button is only ever hidden here, never shown again.
		if (PvL.paid)
		{
			buyButtonMenu.getButton().setVisible(false);
		}

		versionLabel.getComponent().setVisible(true);
		versionLabel.getComponent().panIn();
	}

	/**
	 * Sets the pause menu nav when pausing, clears the current nav otherwise.
	 * 
	 * @param pauseGame
	 */
	public void setPauseNav(boolean pauseGame)
	{
		// Used when pausing to give the pause menu key control, and clears it on resume so keys do
		// nothing during play.
		if (pauseGame)
		{
			currentNav = pauseMenuNav;
		}
		else
		{
			currentNav = null;
		}
	}

	public void clear()
	{
		// Stops the intro silently before hiding the HUD, so no delayed trigger can start a level
		// after clearing.
		skipAllIntroFrames();

		gameHUD.getContainer().setPannedOut();
	}

	public void togglePause()
	{
		// Only toggles while a level is running and the end-game screen is not visible.
		if (PvL.getLevel() != null && PvL.getLevel().isLevelRunning()
				&& !endGameStatsContainer.getContainer().isVisible())
		{
			boolean pause = !PvL.isPaused() ? true : false;
			PvL.pause(pause);
			// Keeps the on-screen pause button's toggle state matching the new pause state.
			PvL.getGameUI().getPauseButton().getButton().setToggleOn(pause);
		}

	}

	private void setGameUI()
	{
		// #################
		// Pause button
		// #################
		pauseButton = (CosmicUIButton) gameUI.find("pause");
		pauseButton.getButton().addListener(new UIButton.UIButtonListener()
		{
			@Override
			public void processEvent(UIButton.UIButtonEvent ae)
			{
				if (ae.id == 1)
				{
					UITouch = true;
				}
				else if (ae.id == 2)
				{
					UITouch = false;

					System.out.println("Game: Pause Button " + ae.button.isToggleOn());

					GameAudio.playSound(GameAudio.Sounds.MenuButton);
					// The button's toggle state after the press is the new pause state.
					PvL.pause(ae.button.isToggleOn());
				}
			}
		});

		// #################
		// Point count
		// #################
		gamePointCounterLabel = (CosmicUILabel) gameUI.find("pointCount");

		gameBubbleCounterLabel = (CosmicUILabel) gameUI.find("bubbleCount");

		gamePointCounterImage = (CosmicUIImage) gameUI.find("pointImage");
		// The delegate queries gamePointCounterImageScaleAnimationOn before each draw, so changing
		// the field takes effect on the next frame.
		gamePointCounterImage.getQuad().setPreDrawDelegate(gamePointCounterImage.getQuad().new ScaleAnimation()
		{
			@Override
			public boolean isScaleAnimationOn()
			{
				return gamePointCounterImageScaleAnimationOn;
			}
		});

		gameBubbleCounterImage = (CosmicUIImage) gameUI.find("bubbleImage");
		gameBubbleCounterImage.getQuad().setPreDrawDelegate(gameBubbleCounterImage.getQuad().new ScaleAnimation()
		{
			@Override
			public boolean isScaleAnimationOn()
			{
				return bubbleCounterImageScaleAnimationOn;
			}
		});

		// #################
		// Pad button
		// #################
		padButton = (CosmicUIButton) gameUI.find("pad");

		padCrown = (CosmicUIImage) gameUI.find("padCrown");
		padCrown.getQuad().getShape().appearance.alphaDest = 1;

		// Pad and fly buttons scale through their shape node's delegate, driven by
		// padScaleAnimationOn and flyScaleAnimationOn.
		padButton.getButton().getShapeNode()
				.setPreDrawDelegate(padButton.getButton().getShapeNode().new ScaleAnimation()
				{
					@Override
					public boolean isScaleAnimationOn()
					{
						return padScaleAnimationOn;
					}
				});

		// #################
		// Fly button
		// #################
		flyButton = (CosmicUIButton) gameUI.find("fly");
		flyButton.getButton().getShapeNode()
				.setPreDrawDelegate(flyButton.getButton().getShapeNode().new ScaleAnimation()
				{
					@Override
					public boolean isScaleAnimationOn()
					{
						return flyScaleAnimationOn;
					}
				});

		flyButton.getButton().addListener(new UIButton.UIButtonListener()
		{
			@Override
			public void processEvent(UIButton.UIButtonEvent ae)
			{
				// UITouch is only updated here while a level with a jetpack exists, unlike the
				// other button listeners.
				Level level = PvL.getLevel();
				if (level != null)
				{
					JetPack jetpack = level.getJetPack();
					if (jetpack != null)
					{
						if (ae.id == 1)
						{
							UITouch = true;

							// Press starts flight and tells the level the flight control is in
							// use; release only stops flight.
							jetpack.getInputHandler().setFly(true);
							level.onFlightHUDActive();
						}
						else if (ae.id == 2)
						{
							UITouch = false;

							jetpack.getInputHandler().setFly(false);
						}
					}
				}
			}
		});

		// #################
		// Game Paused
		// #################
		gamePaused = (CosmicUIContainer) gameHUD.find("gamePaused");

		pauseMenuTime = (CosmicUILabel) gamePaused.find("timeCount");

		// ##################
		// Information/Intro
		// ###################
		infoImage1 = (CosmicUIButton) gamePaused.find("helpScreen1");
		// Tapping the visible help image calls showInfo again, which pans it back out.
		infoImage1.getButton().addListener(new UIButton.UIButtonListener()
		{

			@Override
			public void processEvent(UIButton.UIButtonEvent ae)
			{

				if (ae.id == 1)
				{
					UITouch = true;
				}
				else if (ae.id == 2)
				{
					UITouch = false;

					showInfo();
				}
			}
		});

		infoImage2 = (CosmicUIButton) gamePaused.find("helpScreen2");
		infoImage2.getButton().addListener(new UIButton.UIButtonListener()
		{
			@Override
			public void processEvent(UIButton.UIButtonEvent ae)
			{

				if (ae.id == 1)
				{
					UITouch = true;
				}
				else if (ae.id == 2)
				{
					UITouch = false;

					showInfo();
				}
			}
		});

		// #######
		// Restart
		// #######
		CosmicUIButton restartButton = (CosmicUIButton) gamePaused.find("Restart");
		restartButton.getButton().addListener(new UIButton.UIButtonListener()
		{
			@Override
			public void processEvent(UIButton.UIButtonEvent ae)
			{
				if (ae.id == 1)
				{
					UITouch = true;
				}
				else if (ae.id == 2)
				{
					UITouch = false;

					// Restart is ignored while the curtain is not panned out, which avoids a
					// restart during a level transition.
					if (waterCurtain.getComponent().isPannedOut())
					{
						System.out.println("Restart");

						GameAudio.playSound(GameAudio.Sounds.MenuButton);

						GameInput.leaveCurrentGameDialog_restartLevel();
					}
				}
			}
		});

		// ################
		// Back To Level Selection
		// ################
		CosmicUIButton backToLevelSelectionButton = (CosmicUIButton) gamePaused.find("BackToLevelSelection");
		backToLevelSelectionButton.getButton().addListener(new UIButton.UIButtonListener()
		{
			@Override
			public void processEvent(UIButton.UIButtonEvent ae)
			{
				if (ae.id == 1)
				{
					UITouch = true;
				}
				else if (ae.id == 2)
				{
					UITouch = false;
					GameInput.leaveCurrentGameDialog_backToLevelSelection();
				}
			}
		});

		// ########
		// Info
		// ########
		CosmicUIButton infoButton = (CosmicUIButton) gamePaused.find("Info");
		infoButton.getButton().addListener(new UIButton.UIButtonListener()
		{
			@Override
			public void processEvent(UIButton.UIButtonEvent ae)
			{
				if (ae.id == 1)
				{
					UITouch = true;
				}
				else if (ae.id == 2)
				{
					UITouch = false;

					showInfo();
				}
			}
		});

		// ###############
		// Game Pause Menu Navigation
		// ###############
		pauseMenuNav = new MenuNavigation();
		// Starts as info, back, restart; setAudioButtons appends music, sound and the pause button
		// later.
		pauseMenuNav.getButtons().add(infoButton);
		pauseMenuNav.getButtons().add(backToLevelSelectionButton);
		pauseMenuNav.getButtons().add(restartButton);
	}

	private void showInfo()
	{
		System.out.println("Show info");

		GameAudio.playSound(GameAudio.Sounds.MenuButton);

		UIComponent comp;

		// The first level gets help image 1; any other level, or no level, gets help image 2.
		if (PvL.getLevel() != null && PvL.getLevel().isCurrentLevel1())
		{
			comp = infoImage1.getComponent();
		}
		else
		{
			comp = infoImage2.getComponent();
		}

		// When the controller flag is set, the chosen help image's look is replaced with the
		// controller help texture on each call.
		if (JetPackInputImpl.mogaConnected)
		{
			String texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D,
					"textures/ui/helpScreenMogaPocket.jpg", false));
			Texture texture = TextureManager.getTexture(texturePath);
			((UIButton) comp).initLook(0, texture, texturePath, texture, texturePath);
		}

		// Ignores calls while the image is mid-pan; otherwise it toggles between panned in and
		// panned out.
		if (comp.isStopped())
		{
			if (comp.isPannedOut())
			{
				comp.panIn();
			}
			else
			{
				comp.panOutIfPannedIn();
			}
		}
	}

	public void backToLevelSelection()
	{
		// Level selection takes over key navigation as soon as this runs.
		currentNav = levelSelectionNav;

		System.out.println("Back To Level Selection");

		GameAudio.playSound(GameAudio.Sounds.MenuButton);

		refreshLevelLocks();
		// The current level is disabled, not removed; onWaterCurtainPanInDone removes it when the
		// next level starts.
		if (PvL.getLevel() != null)
			PvL.getLevel().getEntity().setEnabled(false);
		Environment.remove();
		levelSelection.getContainer().panIn();
		// Audio buttons appear instantly while level selection pans in.
		audio.getContainer().setPannedIn();
		gameUI.getContainer().setPannedOut();
		gamePaused.getContainer().setPannedOut();

		endGameStatsContainer.getContainer().setPannedOut();

		infoImage1.getComponent().setPannedOut();
		infoImage2.getComponent().setPannedOut();

		// The random toggle is hidden while the level at lastLevelIndex (index 8) is still locked.
		if (PvL.levelLocks[lastLevelIndex])
		{
			randomToggleButton.getButton().setVisible(false);
		}
		if (PvL.paid)
		{
			buyButtonLevelSelection.getButton().setVisible(false);
		}
	}

	public boolean isFlyScaleAnimationOn()
	{
		return flyScaleAnimationOn;
	}

	/**
	 * Turning the animation on also forces the pressed look; turning it off leaves the look as it
	 * is.
	 */
	public void setFlyScaleAnimationOn(boolean flyScaleAnimationOn)
	{
		this.flyScaleAnimationOn = flyScaleAnimationOn;

		if (flyScaleAnimationOn)
		{
			flyButton.getButton().setLookPressed();
		}
	}

	public boolean isPadScaleAnimationOn()
	{
		return padScaleAnimationOn;
	}

	/**
	 * Same rule as the fly button: true forces the pressed look, false only stores the flag.
	 */
	public void setPadScaleAnimationOn(boolean padScaleAnimationOn)
	{
		this.padScaleAnimationOn = padScaleAnimationOn;

		if (padScaleAnimationOn)
		{
			padButton.getButton().setLookPressed();
		}
	}

	/**
	 * @return the previous nav, so that it can be set back later
	 */
	public MenuNavigation clearCurrentMenuNav()
	{
		// Returns the old value so a caller can restore it with setCurrnetMenuNav.
		MenuNavigation prev = currentNav;
		currentNav = null;

		return prev;
	}

	/**
	 * @param menuNav
	 */
	public void setCurrnetMenuNav(MenuNavigation menuNav)
	{
		currentNav = menuNav;
	}

	/**
	 * Gives the end-game screen key control; its first button is the next-level button.
	 */
	public void setEndGameMenuNav()
	{
		currentNav = endGameMenuNav;
	}

	public void setTimerText(String time)
	{
		try
		{
			// Both the end-game and pause-menu time labels always show the same text.
			endGameTime.getTextPG().setText(time);
			pauseMenuTime.getTextPG().setText(time);
		}
		catch (Exception ex)
		{
			// On any exception both labels show a fixed marker string instead of the time.
			System.out.println("ERROR - setTimerText failed. " + ex);
			endGameTime.getTextPG().setText("!@#");
			pauseMenuTime.getTextPG().setText("!@#");
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// //// P U B L I C A C C E S S O R S / M U T A T O R S
	// ////////////////////////////////////////////////////////////////////////

	public CosmicUIContainer getEndGameStatsContainer()
	{
		return endGameStatsContainer;
	}

	public CosmicUIContainer getWaterCurtainContainer()
	{
		return waterCurtainContainer;
	}

	public CosmicUIButton getPadButton()
	{
		return padButton;
	}

	public CosmicUIImage getPadCrown()
	{
		return padCrown;
	}

	public CosmicUIButton getFlyButton()
	{
		return flyButton;
	}

	public CosmicUIProgressBar getFuelMeter()
	{
		return fuelbar;
	}

	public CosmicUIContainer getGameHUD()
	{
		return gameHUD;
	}

	public CosmicUIContainer getMenu()
	{
		return menu;
	}

	public CosmicUIContainer getAudioButtons()
	{
		return audio;
	}

	public CosmicUILabel getVersionLabel()
	{
		return versionLabel;
	}

	public CosmicUILabel getGamePointCounterLabel()
	{
		return gamePointCounterLabel;
	}

	public CosmicUILabel getGameBubbleCounterLabel()
	{
		return gameBubbleCounterLabel;
	}

	public CosmicUIImage getGameBubbleCounterImage()
	{
		return gameBubbleCounterImage;
	}

	public CosmicUIImage getGamePointCounterImage()
	{
		return gamePointCounterImage;
	}

	public CosmicUILabel getEndGameBubbleCounterLabel()
	{
		return endGameBubbleCounterLabel;
	}

	public CosmicUILabel getEndGameFuelPointCountLabel()
	{
		return endGameFuelPointCountLabel;
	}

	public CosmicUIButton getMusicButton()
	{
		return musicButton;
	}

	public CosmicUIButton getSoundFXButton()
	{
		return soundButton;
	}

	public CosmicUILabel getEndGamePointCounterLabel()
	{
		return endGamePointCounterLabel;
	}

	public CosmicUIButton getRandomToggleButton()
	{
		return randomToggleButton;
	}

	public void setRandomToggleButton(CosmicUIButton randomToggleButton)
	{
		this.randomToggleButton = randomToggleButton;
	}

	/**
	 * Reports whether a HUD button is between its id 1 and id 2 events, as tracked by the button
	 * listeners here.
	 */
	public static boolean isUITouch()
	{
		return UITouch;
	}

	public CosmicUIContainer getGame()
	{
		return gameUI;
	}

	public CosmicUIButton getPauseButton()
	{
		return pauseButton;
	}

	public CosmicUIImage getWaterCurtain()
	{
		return waterCurtain;
	}

	public CosmicUIButton getInfoImage1()
	{
		return infoImage1;
	}

	public CosmicUIButton getInfoImage2()
	{
		return infoImage2;
	}

	public CosmicUIContainer getGamePaused()
	{
		return gamePaused;
	}

	public CosmicUIContainer getLevelSelection()
	{
		return levelSelection;
	}

	public boolean isGamePointCounterImageScaleAnimationOn()
	{
		return gamePointCounterImageScaleAnimationOn;
	}

	public void setGamePointCounterImageScaleAnimationOn(boolean gamePointCounterImageScaleAnimationOn)
	{
		this.gamePointCounterImageScaleAnimationOn = gamePointCounterImageScaleAnimationOn;
	}

	public boolean isBubbleCounterImageScaleAnimationOn()
	{
		return bubbleCounterImageScaleAnimationOn;
	}

	public void setBubbleCounterImageScaleAnimationOn(boolean bubbleCounterImageScaleAnimationOn)
	{
		this.bubbleCounterImageScaleAnimationOn = bubbleCounterImageScaleAnimationOn;
	}

	public final void fuelMeterSlowUVAnimation()
	{
		// Slow scroll speed 0.001; fuelMeterFastUVAnimation uses 0.04, forty times faster.
		ProgressBar progress = fuelbar.progressBar;
		progress.setScrollUVSpeed(0.001f);
	}

	public void fuelMeterFastUVAnimation()
	{
		fuelbar.progressBar.setScrollUVSpeed(.04f);
	}

	// ////////////////////////////////////////////////////////////////////////
	// //// F U E L   M E T E R
	// ////////////////////////////////////////////////////////////////////////

	private void preInitFuelMeter()
	{
		// ///////////////////
		// Fuel quad specifics
		// ///////////////////
		float hudTexScaleX = 0.75f;
		// The fuel frame quad is scaled 0.75 wide by 0.2 high; the filler below derives its size
		// from these values.
		float hudTexScaleY = 0.2f;

		// ///////////////////////
		// Fuel container specifics
		// ///////////////////////
		float animScale = 0.825f;

		// Filler size is 0.825 times 0.75, which is 0.61875, by 0.7 times 0.2, which is 0.14, so
		// it sits inside the frame.
		ProgressBar progressBar = new ProgressBar(
		/* texpath */
				"textures/ui/Gauge_Water.png",

				animScale * hudTexScaleX, 0.7f * hudTexScaleY, 1,

				-1f, -1f, -1f, -1f, -0.001f);

		// Fills right to left with scrolling UVs on both axes, and starts full at progress 1.
		progressBar.setProgressFromRightToLeft(true);
		progressBar.setCrownStyle(true);
		progressBar.setScrollUV(true);
		progressBar.setScrollUVOtherAxis(true);
		progressBar.setProgress(1f);

		// ////////////////////////////
		// End progress bar over-ride
		// ////////////////////////////

		fuelbar = new CosmicUIProgressBar("Fuel", progressBar);

		fuelbar.quadTexture = "textures/ui/Gauge.png";
		// Frame quad offset along x by 0.181.
		fuelbar.quadPos.set(.181f, 0, 0);
		fuelbar.quadScaleX = hudTexScaleX;
		fuelbar.quadScaleY = hudTexScaleY;

		fuelbar.quadHasAlpha = true;

		// ////////////////////////////////
		// Fuel bar position - manipulations
		// ////////////////////////////////
		fuelbar.matInPos.set((HUD.hudExtentsX) * .48f, 0.8f, zLayers[1]);
		// In and out positions differ only in x: 0.48 versus 0.68 of HUD.hudExtentsX, so with
		// extents of 1.0 the bar slides 0.2 when panning; zLayers must already be generated, as
		// the constructor does first.
		fuelbar.matInRot.z = -90f;

		fuelbar.matOutPos.set((HUD.hudExtentsX) * .68f, 0.8f, zLayers[1]);
		fuelbar.matOutRot.z = -90f;

		// Added to gameUI, so it pans and hides together with the rest of the in-game HUD.
		gameUI.addSubComponent(fuelbar);
	}

	private void postInitFuelMeter()
	{
		Appearance frameApp = fuelbar.getQuad().getShape().getAppearance();
		// Alpha test threshold 0 for the frame quad.
		frameApp.alphaTestValue = 0.0f;

		// ////////////////////////////////
		// Set up for UV animation
		// ////////////////////////////////
		// 9728 = GL_NEAREST
		frameApp.textureStageState[0].texture.mipmapped = false;
		// Mipmapping is turned off together with these filters for the frame texture.
		frameApp.textureStageState[0].texture.minFilter = 9728;
		frameApp.textureStageState[0].texture.magFilter = 9728;

		// Same settings for the filler quad inside the progress bar.
		Appearance fillerApp = fuelbar.progressBar.getTexturedQuad().getShape().getAppearance();
		fillerApp.alphaTestValue = 0.0f;

		fillerApp.textureStageState[0].texture.mipmapped = false;
		fillerApp.textureStageState[0].texture.minFilter = 9728;
		fillerApp.textureStageState[0].texture.magFilter = 9728;
	}

	// ////////////////////////////////////////////////////////////////////////
	// //// N E S T E D C L A S S E S
	// ////////////////////////////////////////////////
	class LevelSelectionButtonListener implements UIButton.UIButtonListener
	{
		/**
		 * Zero-based level index, so index 0 is the first level.
		 */
		int levelIndex;

		public LevelSelectionButtonListener(int levelNumber)
		{
			levelIndex = levelNumber;
		}

		@Override
		public void processEvent(UIButton.UIButtonEvent ae)
		{
			if (ae.id == 1)
			{
				UITouch = true;
			}
			else if (ae.id == 2)
			{
				UITouch = false;

				// Ignored while a transition curtain is showing or the level is locked.
				if (waterCurtain != null && waterCurtain.getComponent().isPannedOut() && !PvL.levelLocks[levelIndex])
				{
					int levelNumber = (levelIndex + 1);
					System.out.println("Level Selection: Level" + levelNumber);

					GameAudio.playSound(GameAudio.Sounds.MenuButton);

					// The first level always plays the intro, which ends in transitionToLevel(0).
					if (levelIndex == 0)
					{
						runIntroLevel1();
					}
					else
					{
						// Paid players can open any unlocked index up to lastLevelIndex; indices 9
						// and above only print a message.
						if (PvL.paid)
						{
							if (levelIndex > lastLevelIndex)
							{
								System.out.println("Level " + levelNumber + " isn't ready yet");
							}
							else
							{
								transitionToLevel(levelIndex);
							}
						}
						else
						{
							// Unpaid players can open only indices below PvL.free; with free 3,
							// index 3 prints a message instead of starting.
							if (levelIndex < PvL.free)
								transitionToLevel(levelIndex);
							else
								System.out.println("Level " + levelNumber + " isn't free yet");
						}
					}
				}
			}
		}
	}
}

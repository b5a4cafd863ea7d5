/*
 * Turns a list of path points into gameplay objects, following a landmark sequence made of start,
 * middle and end lists. initializeLandmarks walks the path point by point, and each landmark uses
 * runway+1 points. The last of those points gets the landmark itself: a vortex, a speed rail or a
 * buoy, and each one is linked to the one before through setNext. The points before it may get a
 * ramp-type object or a naval mine. The heading and position vectors are static and rewritten at
 * every point, so all instances share them.
 */
package com.ci.pvl.levels;

import com.ci.pvl.PvL;
import com.ci.pvl.actors.Buoy;
import com.ci.pvl.actors.GameObjectBase;
import com.ci.pvl.actors.JetPack;
import com.ci.pvl.actors.Level;
import com.ci.pvl.actors.NavalMine;
import com.ci.pvl.actors.Octopus;
import com.ci.pvl.actors.SpeedRail;
import com.ci.pvl.actors.Tentacle;
import com.ci.pvl.actors.Umbrella;
import com.ci.pvl.actors.Vortex;
import com.ci.pvl.actors.WayPoints;
import com.ci.pvl.input.DeveloperInput;
import com.ci.pvl.levels.LevelPlan.Landmark.LandmarkType;
import com.ci.pvl.levels.LevelPlan.Landmark.RampType;
import com.fentaria.Cosmic;
import com.fentaria.collision.CollisionTriangleCache;
import com.fentaria.cosmic.CosmicComponentConfiguration;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.GameComponent;
import com.fentaria.game.ModelFactory;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;
import com.fentaria.utils.FastRandom;
import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Vector3f;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LevelPlan implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Source of the landmark sequence; createSequence returns its sequence object itself, so any
	 * reshuffle of the middle list changes it too.
	 */
	LevelData data;

	public LevelPlan(LevelData data) {
		this.data = data;
	}

	/**
	 * Heading at the last placed landmark, used to detect long straight runs; as an instance field
	 * it keeps its value between calls.
	 */
	Vector3f prevHeading = new Vector3f(0, 0, 1);
	public int initializeLandmarks(List<Vector3f> path)  {
		LandmarkSequence sequence  = createSequence(path);
		return initializeLandmarks(path, sequence);
	}
	
	/**
	 * Ignores the path and always returns the data's sequence.
	 */
	public LandmarkSequence createSequence(List<Vector3f> path) {
		return getData().getSequence();
	}
	
	static Vector3f heading = new Vector3f();
	static Vector3f pos = new Vector3f();
	static Vector3f forward = new Vector3f(0,0,1);
	static Vector3f scratchVec1 = new Vector3f();
	static Vector3f scratchVec2 = new Vector3f();
	
	
	/**
	 * Returns the count of landmarks of type Buoy only, or 0 when the path is too short or every
	 * list is empty. The runway counter starts at 0 and rises by one per point, and a landmark is
	 * placed once it exceeds lmark.runway. For example, with runway 3, points 0 to 2 give counts 1
	 * to 3 and are runway points, point 3 gives 4 and places the landmark, and the counter resets.
	 */
	private int initializeLandmarks(List<Vector3f> path, LandmarkSequence sequence) {
		FastRandom rand = PvL.currentEnvironment.getFastRandom();
		// Sends MathUtils random draws through the environment's generator, the same one used to
		// shuffle the middle list.
		MathUtils.random = rand;
		int criticalWaypointsTotalCount = 0;
		int goodWaypointsTotoalCount = 0;
		Level level = PvL.getLevel();
		WayPoints.WayPointsConfiguration config = level.getWaypoints().getConfiguration();
		Buoy.BuoyConfiguration buoyConfig = PvL.getLevel().getConfiguration().buoyConfig;
		SpeedRail.SpeedRailConfiguration speedRailConfig = PvL.getLevel().getConfiguration().speedRailConfig;
		// Each configuration is initialized here, before any builder uses it.
		CosmicComponentConfiguration.GameComponentConfiguration tentacleConfig = PvL.getLevel().getConfiguration().tentacleConfig.initializeConfig();
		CosmicComponentConfiguration.GameComponentConfiguration vortexConfig = PvL.getLevel().getConfiguration().vortexConfig.initializeConfig();
		CosmicComponentConfiguration.GameComponentConfiguration navalMineConfig = PvL.getLevel().getConfiguration().navalMineConfig.initializeConfig();
		speedRailConfig.initializeConfig();

		
		int startLength = sequence.calculateSequenceLength(sequence.start);
		int midLength = sequence.calculateSequenceLength(sequence.middle);
		int endLength = sequence.calculateSequenceLength(sequence.end);
		int totalLength = startLength+midLength+endLength;
		// Sums runway+1 over all three lists; a path shorter than that total only alerts the
		// developer and places nothing.
		if (path.size() < totalLength) {
			String msg = "\n\n\nERROR - path size: " + path.size() + " sequence length: " + totalLength + "\n\n\n";
			System.out.println(msg);
			DeveloperInput.alertUser(msg);
		} else {
		
		float waterLevel = Environment.get().getWaterLevel();
		int runwayIndex = 0;
		int markIndex = 0;
		int listIndex = 0;
		int longRunCount = 0;
		int tentaclesPlaced = 0;
		int minesPlaced = 0;
		heading.set(0, 0, 1);
		pos.set(0, 0, 0);
		// Starts from the first non-empty list, trying start, then middle, then end.
		List<Landmark> list = sequence.start;
		if (list.isEmpty()) list = sequence.middle;
		if (list.isEmpty()) list = sequence.end;
		if (list.isEmpty()) {
			System.out.println("LevelPlan - Empty sequence");
			return 0;
		}
		
		Landmark lmark = list.get(markIndex);
		GameObjectBase prevLandmark = null;  // used for linked list of gameplay objects
		boolean floatsOnWater = true;
		boolean placedGuideArrow = false;
		// The first point takes its heading from the next point and the last point from the
		// previous one. Inner points add the incoming and outgoing segments, then the sum is
		// normalized.
		for (int i = 0; i < path.size(); i++) {
			pos.set(path.get(i));
			if (i == 0) {
				heading.set(path.get(1));
				heading.sub(path.get(0));
			} else if (i == path.size() -1) {
				heading.set(path.get(i));
				heading.sub(path.get(i-1));
			} else {
				heading.set(path.get(i));
				heading.sub(path.get(i-1));
				scratchVec1.set(path.get(i+1));
				scratchVec1.sub(path.get(i));
				heading.add(scratchVec1);
			}
			heading.normalize();
			boolean headingUp = false;
			runwayIndex++;
			markIndex++;
			// lmark here is always the landmark about to be placed, so runway points also read its
			// ramp settings.
			if (runwayIndex > lmark.runway) {
				runwayIndex = 0;
				float headingDot = heading.dot(prevHeading);
				// Two landmarks in a row whose headings differ less than longRunDot allows push
				// longRunCount past 1, which turns on the slalom offset below.
				if (headingDot > config.longRunDot) {
					longRunCount++;
					System.out.println("Longrun count: " + longRunCount + " markIndex: " + markIndex + " dot: " + headingDot );
				} else {
					longRunCount = 0;
				}
				prevHeading.set(heading);
				float height = config.minBalloonHeight;
				float curveHeight = path.get(i).y - waterLevel;
				float surfaceDepth = lmark.surfaceDepth;
				floatsOnWater = true;
				float curveHeightOffset = 10;
				float surfaceHeightOffset = -8;
				// With curve set, the buoy height is the path's height above water minus 10. For a
				// path point 25 above water that gives 15, which rises to minBalloonHeight if it
				// is lower. If the result is negative, the point is less than 10 above water, so
				// the buoy goes below the surface: height comes from the ground depth, and the
				// buoy points straight up.
				if (lmark.curve) {
					
					height = curveHeight - curveHeightOffset;
					if (height < config.minBalloonHeight) {
						if (height < 0) {
							headingUp = true;
							Environment.pick(pos);
							// pick writes into pos.y, and the code treats that as ground height,
							// so depth is the water column above the ground.
							float depth = waterLevel-pos.y;
							height = depth-surfaceDepth +surfaceHeightOffset;
							floatsOnWater = false;
						} else {
							height = config.minBalloonHeight;
						}
					} else {
						height += surfaceDepth;
					}
					
					} else {
						if (lmark.surface) {
							headingUp = true;
							Environment.pick(pos);
							float depth = waterLevel-pos.y;
							height = depth-surfaceDepth +surfaceHeightOffset;
							floatsOnWater = false;
						} else {
							height += surfaceDepth;
						}
						
					}
				// This offset changes the stored path point's x, not just the placed position.
				if (lmark.slalom || longRunCount > 1) {
					float slalomOffset = MathUtils.randomFloatInRange(-config.pathXOffsetMax, config.pathXOffsetMax); 
					path.get(i).x += slalomOffset;
					pos.x += slalomOffset;
				}
				Entity landmarkEntity = null;
				if (lmark.type == LandmarkType.Vortex ) { 
					Vortex vortex = Vortex.buildVortex(vortexConfig);
					vortex.setPathIndex(i);
					vortex.setHeading(heading);
					level.setVortex(vortex);
					landmarkEntity = vortex.getEntity();
					// The vortex sits sleepingDepth below the water level, whatever the path
					// height.
					pos.y = waterLevel - vortex.getConfiguration().sleepingDepth;
					if (prevLandmark != null) {
						prevLandmark.setNext(vortex);
					}
					prevLandmark = vortex;
					landmarkEntity.gameComponent.setPosition(pos);
					// On the level with index 9, an octopus is also built 200 units above water
					// over the vortex's bounding-sphere centre, then stopped and disabled.
					if (PvL.getCurrentLevelIndex() == 9) {
						Octopus octopus = Octopus.buildOctopus();
						level.setOctopus(octopus);
						Vector3f octPos = Cosmic.setScratch3(vortex.getEntity().collisionComponent.getBoundingSphere().center);
						octPos.y = 200f + waterLevel;
						octopus.getEntity().gameComponent.setPosition(octPos);
						level.getEntity().addEntity(octopus.getEntity());
						octopus.stop();
						octopus.getEntity().setEnabled(false);
					}
				} else if (lmark.type == LandmarkType.SpeedRail || lmark.type == LandmarkType.SpeedRailFuel ||
						lmark.type == LandmarkType.SpeedRailStopper) {
					SpeedRail speedRail = SpeedRail.buildSpeedRailVariant(speedRailConfig, lmark.type, lmark.speedLength);
					speedRail.setPathIndex(i);
					speedRail.setHeading(heading);
					landmarkEntity = speedRail.getEntity();
					pos.y += lmark.surfaceDepth;
					scratchVec1.set(pos);
					Environment.pick(scratchVec1);
					float groundHeight = scratchVec1.y;
					// Keeps the speed rail at least 9 units above the picked ground.
					if (pos.y-groundHeight<9) {
						pos.y = 9 + groundHeight;
					}
					if (prevLandmark != null) {
						prevLandmark.setNext(speedRail);
					}
					prevLandmark = speedRail;
					
					landmarkEntity.gameComponent.setPosition(pos);
				} else {
					// Any type not handled above is built as a buoy variant, and the landmark
					// itself is passed to the builder.
					if (headingUp) heading.set(0,1,0);
					Buoy buoy = Buoy.buildBuoyVariant(buoyConfig, height, heading, floatsOnWater, lmark);
					buoy.setPathIndex(i);
					// Only the first buoy of this call can get guide-arrow particles; the flag is
					// set even when the arrow is off.
					if (!placedGuideArrow) {
						if (level.isGuideArrowOn()) {
							buoy.guideArrow(level.getGuideArrow().emitParticle(), level.getGuideArrow().emitParticle());
						}
						placedGuideArrow = true;
					}
					buoy.setHeading(heading);
					landmarkEntity = buoy.getEntity();
					if (lmark.type == LandmarkType.Buoy || lmark.type == LandmarkType.BuoyExtra) {
						goodWaypointsTotoalCount++;
					}
					if (lmark.type == LandmarkType.Buoy) criticalWaypointsTotalCount++;
					if (prevLandmark != null) {
						prevLandmark.setNext(buoy);
					}
					prevLandmark = buoy;
					Environment.get();
					Environment.pick(pos);
					pos.y += 5;
					// A floating buoy is raised to the water level if its ground pick plus 5 is
					// below it.
					if (pos.y < waterLevel && floatsOnWater) pos.y = waterLevel;
					landmarkEntity.gameComponent.setPosition(pos);
				}
				level.getWaypoints().getEntity().addEntity(landmarkEntity);
				// Each landmark is updated once with a zero time step right after it is
				// positioned.
				landmarkEntity.gameComponent.update(0.0f);
				listIndex++;
				if (listIndex < list.size()) {
					lmark = list.get(listIndex);
				} else {
					// When start runs out, the loop moves to middle, or straight to end if middle
					// is empty. When middle runs out it is shuffled in place and repeated while
					// the points left, path size minus markIndex, still cover middle plus end. For
					// example, 100 points at markIndex 60 with lengths 20 and 10 leave 40, which
					// is at least 30, so middle repeats. A finished end list stops the loop.
					if (list == sequence.start) {
						list = sequence.middle;
						listIndex = 0;
						if (!list.isEmpty()) {
							lmark = list.get(listIndex);
						} else {
							if (sequence.end.isEmpty()) break;
							list = sequence.end;
							lmark = list.get(listIndex);
						}
					} else if (list == sequence.middle) {
						// repeat the middle sequence while enough path remains for it and the end
						if (path.size() - markIndex >= midLength + endLength) {
						System.out.println("LevelPlan - shuffling middle sequence");
						Collections.shuffle(sequence.middle, rand);
						listIndex = 0;
						lmark = list.get(listIndex);
						} else {
							if (sequence.end.isEmpty()) break;
							list = sequence.end;
							listIndex = 0;
							lmark = list.get(listIndex);
						}
					} else {
						break;
					}
				}

			} else {
				boolean positionedSomething = false;
				pos.set(path.get(i));
				// On runway points the random sideways offset moves only the local position, not
				// the path. The point is then dropped to the ground and raised by the landmark's
				// rampHeight.
				float slalomOffset = MathUtils.randomFloatInRange(-config.pathXOffsetMax, config.pathXOffsetMax); 
				pos.x += slalomOffset;
				
				Environment.pick(pos);
				float groundHeight = pos.y;
				float depth = waterLevel-pos.y;
				pos.y += lmark.rampHeight;
				// The ramp value -1 can never match, because runway points have counts from 1 to
				// runway; usable values are 1 through runway.
				if (lmark.ramp == runwayIndex) {
					if (lmark.rampType == RampType.Pyramid) {
						boolean hasAlpha = true;
						// A pyramid on the very first point is instead put rampHeight above water,
						// and that path point's height is changed to match.
						if (i == 0) {
							pos.set(path.get(i));
							pos.y = lmark.rampHeight + waterLevel;
							path.get(i).y = pos.y;
						}
						final ShapeNode pyramid = ModelFactory.makePyramid(lmark.rampWidthScale, lmark.rampLengthScale, hasAlpha, false);
						Matrix matrix = pyramid.getTransform().getLocalMatrix();
						// set the hit processor for the pyramid so a hit is handed to the jet pack
						pyramid.hitProcessor = new CollisionTriangleCache.CacheHitProcessor() {
							// Hands a collision hit to the level's jet pack, and throws if there
							// is no level or jet pack at hit time.
							public void processHit() {
								if (PvL.getLevel() == null || PvL.getLevel().getJetPack() == null) {
									throw new RuntimeException("ERROR - processHit jetpack.pyramid(pyramid)");
								}
								JetPack jetpack = PvL.getLevel().getJetPack();
								jetpack.pyramid(pyramid);
							}	// processHit
						};
						
						// Flattening the shared heading here also affects the rest of this point's
						// work.
						heading.y = 0;
						heading.normalize();
						setPyramidHeading(matrix, heading);
						matrix.setTranslation(pos);
						matrix.setScale(lmark.rampScale);
						pyramid.calculateWorldBounds();
						Environment.get().getCollisionComponent().getRoot().addChild(pyramid);
					} else if (lmark.rampType == RampType.ShipHull) {
						ShapeNode ramp = ModelFactory.makeShipHull(true, 2, rand);
						Matrix matrix = ramp.getTransform().getLocalMatrix();
						matrix.setTranslation(pos);
						matrix.setScale(lmark.rampScale);
						ramp.calculateWorldBounds();			
						Environment.get().getCollisionComponent().getRoot().addChild(ramp);
					} else if (lmark.rampType == RampType.Rock){
						ShapeNode ramp = ModelFactory.makeRockRamp(true, 2, lmark.rampWidthScale, lmark.rampLengthScale, rand);
						Matrix matrix = ramp.getTransform().getLocalMatrix();
						
						scratchVec1.set(heading);
						scratchVec1.y = 0;
						scratchVec1.normalize();

						// The rock's local X follows the flattened heading, and its local Z is X
						// crossed with up, giving a level basis.
						matrix.setLocalX(scratchVec1);
						scratchVec1.cross(scratchVec1, Cosmic.up);
						scratchVec1.normalize();
						matrix.setLocalZ(scratchVec1);
						matrix.setLocalY(Cosmic.up);
						matrix.setTranslation(pos);
						matrix.setScale(lmark.rampScale);
						ramp.calculateWorldBounds();			
						Environment.get().getCollisionComponent().getRoot().addChild(ramp);
					} else if (lmark.rampType == RampType.Umbrella){
						Umbrella umbrella = Umbrella.buildUmbrellaVariant(MathUtils.randomBoolean());
						umbrella.getEntity().gameComponent.setPosition(pos);
						PvL.getLevel().getRunwayEntity().addEntity(umbrella.getEntity());
					} else if (lmark.rampType == RampType.Tentacle){

						Tentacle tentacle = Tentacle.buildTentacle(tentacleConfig);
						tentaclesPlaced++;

						Node rock = ModelFactory.circleFence();
						Matrix matrix = rock.getTransform().getLocalMatrix();
						
						scratchVec1.set(heading);
						scratchVec1.y = 0;
						scratchVec1.normalize();
						// turn the ramp 90 degrees
						float swap = -scratchVec1.x;
						scratchVec1.x = scratchVec1.z;
						scratchVec1.z = swap;

						matrix.setLocalX(scratchVec1);
						scratchVec1.cross(scratchVec1, Cosmic.up);
						scratchVec1.normalize();
						matrix.setLocalZ(scratchVec1);
						matrix.setLocalY(Cosmic.up);
						rock.calculateWorldBounds();
						// The fence's orientation matrix is copied onto the tentacle's scene
						// instance, which is marked dirty and flattened so the new transform
						// applies.
						tentacle.getEntity().renderComponent.getSceneInst().getTransform().getLocalMatrix().set(matrix);
						tentacle.getEntity().renderComponent.getSceneInst().getTransform().dirty = true;
						tentacle.getEntity().renderComponent.getSceneInst().flattenHierarchy();
						tentacle.getEntity().gameComponent.setPosition(pos);
						PvL.getLevel().getRunwayEntity().addEntity(tentacle.getEntity());
						// The fence sits one unit below the tentacle and goes into the render
						// tree, not the collision tree.
						rock.getTransform().getLocalMatrix().setTranslation(pos.x,pos.y-1,pos.z);
						rock.calculateWorldBounds();
						Environment.get().getRenderComponent().getRoot().addChild(rock);
						tentacle.bumpTip();
					} else if (lmark.rampType == RampType.SpeedRail){
						// The rail length truncates rampScale, so 10.7 gives 10.
						SpeedRail speedRail = SpeedRail.buildSpeedRailVariant(speedRailConfig,LandmarkType.SpeedRail, (int)lmark.rampScale);
						speedRail.setPathIndex(i);
						speedRail.setHeading(heading);
						Entity speedRailEntity = speedRail.getEntity();
	
						if (prevLandmark != null) {
							prevLandmark.setNext(speedRail);
						}
						prevLandmark = speedRail;
	
						pos.y = waterLevel + lmark.rampHeight;
						if (pos.y-groundHeight<9) {
							pos.y = 9 + groundHeight;
						}
						speedRailEntity.gameComponent.setPosition(pos);
						level.getWaypoints().getEntity().addEntity(speedRailEntity);
					} else if (lmark.rampType == RampType.Mine) {
						System.out.println("Creating a mine ramp at " + i);
						// Pushes the mine further to the side the first offset chose: [1, max] if
						// it was positive, otherwise [-max, -0.5], added on top of it.
						if (slalomOffset > 0) {
							slalomOffset = MathUtils.randomFloatInRange(1, config.pathXOffsetMax); 
						} else {
							slalomOffset = MathUtils.randomFloatInRange(-config.pathXOffsetMax, -0.5f); 
						}
						pos.x += slalomOffset;
						// pos.y is ground plus rampHeight, so the mine rises 85 percent of the
						// water depth above that. For example, 20 units of water put it 17 above
						// the ramp base.
						pos.y += 0.85f * depth;
						NavalMine mine = NavalMine.buildNavalMine(navalMineConfig);
						mine.getEntity().gameComponent.setPosition(pos);
						PvL.getLevel().getMinesEntity().addEntity(mine.getEntity());
						minesPlaced++;
					}
					positionedSomething = true;

				}
				
				// create some seamines between the waypoints too
				if (!positionedSomething && i > config.earliestMine && i < config.latestMine
						&& pos.y < waterLevel && minesPlaced < config.mineMaxCount && depth > config.shalowestMine && !floatsOnWater) {
					System.out.println("Creating a mine at " + i);
					if (slalomOffset > 0) {
						slalomOffset = MathUtils.randomFloatInRange(1, config.pathXOffsetMax);
					} else {
						slalomOffset = MathUtils.randomFloatInRange(-config.pathXOffsetMax, -0.5f); 
					}
					pos.x += slalomOffset;
					pos.y += 0.85f * depth;
					NavalMine mine = NavalMine.buildNavalMine(navalMineConfig);
					mine.getEntity().gameComponent.setPosition(pos);
					PvL.getLevel().getMinesEntity().addEntity(mine.getEntity());
					minesPlaced++;
				}
				
			}
		}
		}
		return criticalWaypointsTotalCount;
		
	}

	public LevelData getData() {
		return data;
	}
	
	/**
	 * Builds an orthonormal basis: Z is the heading, X is up crossed with the heading, and Y is
	 * the heading crossed with X. The heading must be horizontal and non-zero for X to normalize.
	 */
	private void setPyramidHeading(Matrix matrix, Vector3f heading) {

		matrix.setLocalZ(heading);
		scratchVec1.cross(Cosmic.up, heading);
		scratchVec1.normalize();
		scratchVec2.cross(heading, scratchVec1);
		scratchVec2.normalize();
		matrix.setLocalX(scratchVec1);
		matrix.setLocalY(scratchVec2);
		
	}

	/**
	 * Wraps a mine model in a new game component at the given position and returns its entity.
	 */
	private Entity createSeaMine(Vector3f pos) {
		GameComponent mineGC = new GameComponent("Mine");
		mineGC.initializeRenderComponent(ModelFactory.buildMine());
		mineGC.setPosition(pos);
		return mineGC.getEntity();
	}
	
	/**
	 * Three ordered landmark lists, used in turn; the middle list may be reordered and repeated.
	 */
	public static class LandmarkSequence implements Serializable {
		private static final long serialVersionUID = 1L;
	
		public List<Landmark> start = new ArrayList<Landmark>();
		public List<Landmark> middle = new ArrayList<Landmark>();
		public List<Landmark> end = new ArrayList<Landmark>();
		
		/**
		 * Counts the path points a list needs, runway+1 per landmark. For example, runways 3, 0
		 * and 5 give 4+1+6 = 11.
		 */
		public int calculateSequenceLength(List<Landmark> sequence) {
			int count = 0;
			for (Landmark lmark: sequence) {
				count += lmark.runway+1;
			}
			return count;
		}
	}
	
	public static class Landmark implements Serializable {
		private static final long serialVersionUID = 1L;

		/** runway distance before the next landmark */
		public int runway = 0;
		
		/**  
		 *  speedrail length;
		 */
		public int speedLength = 10;
		
		/** curve this landmark with the path */
		public boolean curve = true;
		
		/** seek to surface */
		public boolean surface = false;
		/** height relative to the surface to float at */
		public float surfaceDepth = 0;
		
		/** don't place a buoy on this one */
		public boolean noBuoy = false;
		
		/** sidewinds path on this buoy*/
		public boolean slalom = false;
		
		// The ramp parameters
		/** runway index at which to place a ramp, -1 for none */
		public int ramp = -1;
		/** scale of the ramp */
		public float rampScale = 10;
		/** size of ramp in X */
		public float rampWidthScale = 1;
		/** size of ramp in Z */
		public float rampLengthScale = 1;
		/** height of the ramp above the ground or water level */
		public float rampHeight = 0;
		/** ramp type */
		public RampType rampType = RampType.Rock;
		/** kind of waypoint */
		public LandmarkType type = LandmarkType.Buoy;
		
		public Landmark() {}
		/**
		 * Gives the type and runway, for example Buoy_3.
		 */
		public String toString() {
			return type + "_" + runway;
		}
		
		/**
		 * Picks the object placed at the ramp index: Rock, Pyramid and ShipHull are collision
		 * geometry, while the others build entities.
		 */
		public enum RampType {Rock, Pyramid, ShipHull, Umbrella, Tentacle, Mine, SpeedRail};
		/**
		 * Vortex and the three SpeedRail kinds get their own builders; every other kind becomes a
		 * buoy, and only Buoy counts toward the return value.
		 */
		public enum LandmarkType {Buoy, BuoyExtra, BuoyStopper, BuoyFuelStopper, SpeedRail, SpeedRailFuel, SpeedRailStopper , Vortex };
	}
	
}

package com.fentaria.scene.particles;

import com.fentaria.cosmic.TextureManager;
import com.fentaria.cosmic.terrain.TerrainFactory;
import com.fentaria.jist3d.render.Appearance;
import com.fentaria.jist3d.render.Camera;
import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.render.VertexGeometry;
import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.jist3d.util.FloatArray;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.SceneInstance;
import com.fentaria.scene.SceneInstanceParticleGroup;
import com.fentaria.scene.ShapeNode;
import com.fentaria.utils.FastRandom;
import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Matrix4f;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Base of all particle systems: a pool of free particles and a list of live ones, the emitter that
 * moves particles from the pool to the live list, and one Shape that draws every live particle.
 * <p>
 * The group is the pre-draw delegate of its own ShapeNode, so it is updated once per frame while
 * its node is drawn and started: {@link #preDraw(RenderSet)} reads the camera, emits (auto emit),
 * ages, moves and recycles the live particles and rebuilds their geometry in particle order
 * through {@link #updateParticleGeometry(Particle, int)}. Everything runs in frames: lifetimes,
 * emission rate, mid colour frame, speeds and gravity are per frame. A lifetime below 0 never
 * ends.
 * <p>
 * Particles are appended to the end of the live list, so the head is the oldest particle and the
 * geometry index of a particle follows emission order. Subclasses fill the geometry arrays
 * sequentially (FloatArray.cIndex is reset before every update) and override the template methods
 * createParticles, initalizeGeometry, refreshIndices, resetParticle, updateParticleGeometry and
 * doParticleEmission. The plain group draws a textured quad per particle.
 */
public class ParticleGroup implements Serializable, ShapeNode.ShapeNodePreDrawDelegate
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * Receives the attraction events of particles pulled toward {@link ParticleGroup#attractLocation}.
	 */
	public static interface ParticleAttractionListener
	{
		/**
		 * A particle came within the attract radius and starts moving to the attract location.
		 * 
		 * @param position the particle position
		 */
		public void particleAttractionStarted(Vector3f position);

		/**
		 * A pulled particle reached the attract location and goes back to the pool.
		 * 
		 * @param position the particle position, at the attract location
		 */
		public void particleAttractionCompleted(Vector3f position);
	}

	/** Downward velocity change per frame of particles with gravity (the physics' step gravity). */
	static final float					GRAVITY							= 0.018f;

	/** Speed gained per frame by a particle pulled toward the attract location. */
	static final float					ATTRACT_ACCELERATION			= 0.05f;

	/** A pulled particle this close to the attract location has reached it. */
	static final float					ATTRACT_REACHED_DISTANCE		= 1.0f;

	/** While set, every group keeps its particles as they are: no emission, ageing or movement. */
	private static volatile boolean		paused							= false;

	/** Random source of the emitters; separate from MathUtils.random so levels stay repeatable. */
	private static final FastRandom		random							= new FastRandom();

	// ---------------------------------------------------------------- behaviour switches

	/** Particles spin by their rotationDR every frame and the quad is drawn turned by rotation. */
	public boolean							applyRotation					= false;

	/**
	 * The per frame movement is the velocity times the speed scale, interpolated from
	 * startSpeedScale to finalSpeedScale over the particle life; otherwise the velocity alone.
	 */
	public boolean							applySpeedScaleToVelocity	= false;

	/** Particles move by their velocity every frame. */
	public boolean							applyVelocity					= true;

	/**
	 * Particles coming within the attract radius of attractLocation are pulled to it and recycled
	 * there; particles outside the radius wait where they are.
	 */
	public boolean							attract							= false;

	public final Vector3f				attractLocation				= new Vector3f();

	/** Emits every numFramesPerEmit frames while the group updates. */
	public boolean							autoEmit							= true;

	/** Quads face the camera; otherwise they keep the emitter oriented upper*VecSrc corners. */
	public boolean							billboardState					= true;

	/** Velocity loses GRAVITY in y every frame. */
	public boolean							gravity							= false;

	/** Quads stand on the particle position instead of being centred on it. */
	public boolean							groundCenter					= false;

	/** Height kept above the terrain by ground clamping. */
	public float							groundYOffset					= 0.0f;

	/** New particles are lifted to at least groundYOffset above the terrain. */
	public boolean							emitterGroundClamp			= false;

	/** Only the emitter position is used; emit direction and corners ignore its rotation. */
	public boolean							emitterPositionOnly			= false;

	/** Quads scale from the particle's own start/final scale instead of the group's. */
	public boolean							perParticleScaling			= false;

	/** The colour array is rewritten and uploaded every frame. */
	public boolean							useColorArray					= true;

	/** The uv array is uploaded every frame. */
	public boolean							useUVArray						= true;

	/** ParticleGroupFactory type code. */
	public int								type								= 0;

	// ---------------------------------------------------------------- emission

	/** Emitted particles start here when no emitter matrix is set; else the emitter position. */
	public final Vector3f				emitLocation					= new Vector3f();

	/** Emit direction, scaled by the emit speed (not normalised). */
	public final Vector3f				emitVec							= new Vector3f(0, 1, 0);

	public float							emitSpeedMin					= 0.05f;

	public float							emitSpeedMax					= 0.1f;

	/** Random turn of the emit direction about x, up to plus or minus this angle (radians). */
	public float							spreadAngleX					= 0.0f;

	/** Random turn of the emit direction about z, up to plus or minus this angle (radians). */
	public float							spreadAngleZ					= 0.0f;

	/** Frames between auto emissions. */
	public int								numFramesPerEmit				= 1;

	/** Frames since the last auto emission. */
	public int								frameCountSinceLast			= 0;

	/** Life of new particles in frames; below 0 they live until recycled. */
	public int								lifetime							= 100;

	/** Number of particles the group holds, set by initialize. */
	public int								maxCount							= 100;

	/** Spin per frame given to new particles. */
	public float							rotationRate					= 0.0f;

	/** When 0 or more, at most this many live particles are updated and drawn. */
	public int								stopCount						= -1;

	// ---------------------------------------------------------------- colour and scale

	public float[]							startColor						= { 1, 1, 1, 1 };

	/** Colour at midFrame when midFrame is above 0 and the particle lives longer than that. */
	public float[]							midColor							= { 1, 1, 1, 1 };

	public float[]							finalColor						= { 1, 1, 1, 1 };

	/** Colour scheme 0, see {@link #setColorScheme(int)}. */
	public float[]							startColor1						= { 1, 1, 1, 1 };

	public float[]							midColor1						= { 1, 1, 1, 1 };

	public float[]							finalColor1						= { 1, 1, 1, 1 };

	/** Colour scheme 1, see {@link #setColorScheme(int)}. */
	public float[]							startColor2						= { 1, 1, 1, 1 };

	public float[]							midColor2						= { 1, 1, 1, 1 };

	public float[]							finalColor2						= { 1, 1, 1, 1 };

	/** Frame of the mid colour; 0 interpolates start to final directly. */
	public int								midFrame							= 0;

	/** Colour of the particle being drawn. */
	public final float[]					colorInterp						= new float[4];

	public final Vector2f				startScale						= new Vector2f(1, 1);

	public final Vector2f				finalScale						= new Vector2f(1, 1);

	/** Scale of the particle being drawn. */
	public final Vector2f				scale								= new Vector2f();

	public float							startSpeedScale				= 1.0f;

	public float							finalSpeedScale				= 1.0f;

	// ---------------------------------------------------------------- particles and geometry

	public final ParticleList			pool								= new ParticleList();

	/** Live particles, oldest first. */
	public final ParticleList			liveList							= new ParticleList();

	public transient FloatArray		vertexArray						= new FloatArray();

	public transient FloatArray		colorArray						= new FloatArray();

	public transient FloatArray		uvArray							= new FloatArray();

	/** Indices drawn per live particle, set by initalizeGeometry. */
	public int								indicesPerParticle			= 6;

	/** Corners of the quads this frame: from the camera axes, or the *Src vectors. */
	public final Vector3f				upperLeftVec					= new Vector3f(-1, 1, 0);

	public final Vector3f				upperRightVec					= new Vector3f(1, 1, 0);

	/** Unbillboarded corners, turned by the emitter: a quad lying in the xz plane. */
	public final Vector3f				upperLeftVecSrc				= new Vector3f(-1, 0, -1);

	public final Vector3f				upperRightVecSrc				= new Vector3f(1, 0, -1);

	/** Scratch corners of the particle being drawn. */
	public final Vector3f				upperLeftScaled				= new Vector3f();

	public final Vector3f				upperRightScaled				= new Vector3f();

	/** Scratch emit direction. */
	public final Vector3f				dir								= new Vector3f();

	/** Camera of the last drawn frame, in world space. */
	public final Vector3f				cameraPos						= new Vector3f();

	public final Vector3f				cameraXAxis						= new Vector3f(1, 0, 0);

	public final Vector3f				cameraYAxis						= new Vector3f(0, 1, 0);

	public final Vector3f				cameraZAxis						= new Vector3f(0, 0, 1);

	public transient ParticleAttractionListener	particleAttractionListener	= null;

	// ---------------------------------------------------------------- private state

	private final Shape					shape;

	private final ShapeNode				shapeNode;

	private transient SceneInstance	sceneInstance					= null;

	private transient Matrix			emitterMatrix					= null;

	/** Emitter at emitLocation, used while no emitter matrix is set. */
	private transient Matrix			defaultEmitterMatrix			= null;

	private transient Matrix4f			emitMatrix						= null;

	private transient Texture			texture							= null;

	private String							texturePath						= null;

	private float							attractRadius					= 0.0f;

	private float							attractRadiusSquared			= 0.0f;

	private boolean						started							= false;

	/** Last live particle; only valid while the live list is not empty. */
	private Particle						liveTail							= null;

	/** View matrix of the last camera seen. */
	private final float[]				viewMatrix						= { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };

	private final Vector3f				axisX								= new Vector3f();

	private final Vector3f				axisY								= new Vector3f();

	private final Vector3f				center							= new Vector3f();

	private final Vector3f				pull								= new Vector3f();

	public ParticleGroup()
	{
		final Appearance appearance = new Appearance();
		appearance.hasAlpha = true;
		shape = new Shape("ParticleGroup", appearance, new VertexGeometry());
		shapeNode = new ShapeNode("ParticleGroup", shape);
		shapeNode.setPreDrawDelegate(this);
		// the geometry moves every frame, so its bounds are never current: always pass the cull
		shapeNode.setCullOverride(true);
	}

	// ---------------------------------------------------------------- global pause

	/**
	 * Freezes (or releases) every particle group: while paused, groups still draw and face the
	 * camera but do not emit, age, move or attract.
	 */
	public static void setPause(boolean pause)
	{
		paused = pause;
	}

	// ---------------------------------------------------------------- set up

	/**
	 * Initializes with the current maxCount, unless the group is initialized already.
	 */
	public void initialize()
	{
		if (vertexArray == null || vertexArray.data == null)
		{
			initialize(maxCount);
		}
	}

	/**
	 * Fills the pool with count new particles (live particles are dropped) and builds the
	 * geometry for them.
	 */
	public synchronized void initialize(int count)
	{
		if (vertexArray == null)
		{
			vertexArray = new FloatArray();
			colorArray = new FloatArray();
			uvArray = new FloatArray();
		}
		pool.empty();
		liveList.empty();
		liveTail = null;
		createParticles(count);
		initalizeGeometry(count);
		vertexArray.resetIndex();
		colorArray.resetIndex();
		uvArray.resetIndex();
		refreshIndices(0);
	}

	/**
	 * Puts count new particles into the pool.
	 */
	protected void createParticles(int count)
	{
		maxCount = count;
		for (int i = 0; i < count; i++)
		{
			pool.push(new Particle());
		}
	}

	/**
	 * Builds quads: four vertices per particle (upper left, lower left, upper right, lower right)
	 * and two triangles (0,1,2) and (3,2,1). Short indices limit the group to 8192 particles.
	 */
	protected void initalizeGeometry(int particleCount)
	{
		final int vertexCount = particleCount * 4;
		indicesPerParticle = 6;
		final short[] indices = new short[particleCount * indicesPerParticle];
		short index = 0;
		for (int i = 0; i < indices.length; i += indicesPerParticle)
		{
			indices[i] = index;
			indices[i + 1] = (short) (index + 1);
			indices[i + 2] = (short) (index + 2);
			indices[i + 3] = (short) (index + 3);
			indices[i + 4] = (short) (index + 2);
			indices[i + 5] = (short) (index + 1);
			index += 4;
		}
		final VertexGeometry geometry = getShape().getGeometry();
		geometry.indicesBuffer.allocateBuffer(indices);

		vertexArray.data = new float[vertexCount * 3];
		colorArray.data = new float[vertexCount * 4];
		for (int i = 0; i < colorArray.data.length; i++)
		{
			colorArray.data[i] = 1.0f;
		}
		// whole texture on every quad, in vertex order
		uvArray.data = new float[vertexCount * 2];
		for (int i = 0; i < uvArray.data.length; i += 8)
		{
			uvArray.data[i] = 0.0f;
			uvArray.data[i + 1] = 0.0f;
			uvArray.data[i + 2] = 0.0f;
			uvArray.data[i + 3] = 1.0f;
			uvArray.data[i + 4] = 1.0f;
			uvArray.data[i + 5] = 0.0f;
			uvArray.data[i + 6] = 1.0f;
			uvArray.data[i + 7] = 1.0f;
		}

		geometry.vertexBuffer.allocateBuffer(vertexArray.data);
		geometry.colorBuffer.allocateBuffer(colorArray.data);
		geometry.textureCoordArray = new DataBuffer[1];
		geometry.textureCoordArray[0] = new DataBuffer();
		geometry.textureCoordArray[0].allocateBuffer(uvArray.data);
		geometry.staticHint = false;
	}

	/**
	 * Copies the settings of another group (not its particles, geometry or shape).
	 */
	public void set(ParticleGroup o)
	{
		applyRotation = o.applyRotation;
		applySpeedScaleToVelocity = o.applySpeedScaleToVelocity;
		applyVelocity = o.applyVelocity;
		attract = o.attract;
		attractLocation.set(o.attractLocation);
		setAttractRadius(o.attractRadius);
		autoEmit = o.autoEmit;
		billboardState = o.billboardState;
		gravity = o.gravity;
		groundCenter = o.groundCenter;
		groundYOffset = o.groundYOffset;
		emitterGroundClamp = o.emitterGroundClamp;
		emitterPositionOnly = o.emitterPositionOnly;
		perParticleScaling = o.perParticleScaling;
		useColorArray = o.useColorArray;
		useUVArray = o.useUVArray;
		type = o.type;

		emitLocation.set(o.emitLocation);
		emitVec.set(o.emitVec);
		emitSpeedMin = o.emitSpeedMin;
		emitSpeedMax = o.emitSpeedMax;
		spreadAngleX = o.spreadAngleX;
		spreadAngleZ = o.spreadAngleZ;
		numFramesPerEmit = o.numFramesPerEmit;
		lifetime = o.lifetime;
		rotationRate = o.rotationRate;
		stopCount = o.stopCount;
		emitterMatrix = o.emitterMatrix;

		startColor = o.startColor.clone();
		midColor = o.midColor.clone();
		finalColor = o.finalColor.clone();
		startColor1 = o.startColor1.clone();
		midColor1 = o.midColor1.clone();
		finalColor1 = o.finalColor1.clone();
		startColor2 = o.startColor2.clone();
		midColor2 = o.midColor2.clone();
		finalColor2 = o.finalColor2.clone();
		midFrame = o.midFrame;
		startScale.set(o.startScale);
		finalScale.set(o.finalScale);
		startSpeedScale = o.startSpeedScale;
		finalSpeedScale = o.finalSpeedScale;

		upperLeftVecSrc.set(o.upperLeftVecSrc);
		upperRightVecSrc.set(o.upperRightVecSrc);

		texturePath = o.texturePath;
		if (o.texture != null)
		{
			setTexture(o.texture);
		}
	}

	/**
	 * Colour scheme 0 copies startColor1/midColor1/finalColor1 into the colours in use, scheme 1
	 * the *Color2 set; other values change nothing.
	 */
	public void setColorScheme(int scheme)
	{
		switch (scheme)
		{
		case 0:
			copyColors(startColor1, midColor1, finalColor1);
			break;
		case 1:
			copyColors(startColor2, midColor2, finalColor2);
			break;
		default:
			break;
		}
	}

	private void copyColors(float[] start, float[] mid, float[] end)
	{
		System.arraycopy(start, 0, startColor, 0, 4);
		System.arraycopy(mid, 0, midColor, 0, 4);
		System.arraycopy(end, 0, finalColor, 0, 4);
	}

	/**
	 * Particles closer than radius to attractLocation start being pulled (when attract is on).
	 */
	public void setAttractRadius(float radius)
	{
		attractRadius = radius;
		attractRadiusSquared = radius * radius;
	}

	// ---------------------------------------------------------------- texture

	public void setTexture(Texture texture)
	{
		this.texture = texture;
		if (texture != null)
		{
			getAppearance().initSimpleSingleTexture(texture);
		}
	}

	/**
	 * @param texturePath the TextureManager key the texture is fetched again by in refreshTexture
	 */
	public void setTexturePath(String texturePath)
	{
		this.texturePath = texturePath;
	}

	/**
	 * Fetches the texture again from TextureManager by the texture path, or puts the current
	 * texture back on the appearance when no path is set.
	 */
	public void refreshTexture()
	{
		if (texturePath != null)
		{
			setTexture(TextureManager.getTexture(texturePath));
		}
		else
		{
			setTexture(texture);
		}
	}

	// ---------------------------------------------------------------- accessors

	public Shape getShape()
	{
		return shape;
	}

	public Appearance getAppearance()
	{
		return shape.getAppearance();
	}

	public ShapeNode getShapeNode()
	{
		return shapeNode;
	}

	/**
	 * @return a scene instance holding the shape node, made on first use
	 */
	public SceneInstance getSceneInstance()
	{
		if (sceneInstance == null)
		{
			sceneInstance = new SceneInstanceParticleGroup("ParticleGroup", this);
			sceneInstance.resolve();
		}
		return sceneInstance;
	}

	/**
	 * The emitter follows the given matrix (kept by reference, so moving the matrix moves the
	 * emitter); null emits at emitLocation.
	 */
	public void setEmitterMatrix(Matrix emitter)
	{
		emitterMatrix = emitter;
	}

	/**
	 * @return the emitter matrix, or one at emitLocation when none is set
	 */
	public Matrix getEmitterMatrix()
	{
		if (emitterMatrix != null)
		{
			return emitterMatrix;
		}
		if (defaultEmitterMatrix == null)
		{
			defaultEmitterMatrix = new Matrix();
		}
		defaultEmitterMatrix.setIdentity();
		defaultEmitterMatrix.setTranslation(emitLocation);
		return defaultEmitterMatrix;
	}

	/**
	 * @return a random value from 0 (inclusive) to 1 (exclusive)
	 */
	public float getNextRandom()
	{
		return random.nextFloat();
	}

	// ---------------------------------------------------------------- running

	/** The group updates while its node is drawn. */
	public void start()
	{
		started = true;
	}

	/** The group stops updating; its particles stay drawn as they are. */
	public void stop()
	{
		started = false;
	}

	/** Turns auto emission off; particles come only from explicit emit calls. */
	public void stopEmitter()
	{
		setAutoEmit(false);
		frameCountSinceLast = 0;
	}

	public void setAutoEmit(boolean emit)
	{
		autoEmit = emit;
	}

	/**
	 * Reports a group that cannot draw yet: not initialized or not started.
	 */
	public void test()
	{
		if (vertexArray == null || vertexArray.data == null)
		{
			System.out.println("ParticleGroup " + shape.getName() + " is not initialized");
		}
		else if (!started)
		{
			System.out.println("ParticleGroup " + shape.getName() + " is not started");
		}
	}

	// ---------------------------------------------------------------- emission

	/**
	 * Auto emission: every numFramesPerEmit frames emitParticles is called.
	 */
	protected void doParticleEmission()
	{
		if (autoEmit)
		{
			frameCountSinceLast++;
			if (frameCountSinceLast >= numFramesPerEmit)
			{
				frameCountSinceLast = 0;
				emitParticles();
			}
		}
	}

	/**
	 * One emission of the auto emitter: a single particle. Subclasses emit bursts here.
	 */
	public void emitParticles()
	{
		emitParticle();
	}

	/**
	 * Emits from the emitter matrix, or with a null matrix when none is set.
	 * 
	 * @return the particle, or null when the pool is empty
	 */
	public synchronized Particle emitParticle()
	{
		return emitParticle(currentEmitMatrix());
	}

	/**
	 * Takes a particle from the pool, resets it from the matrix (see resetParticle; a null matrix
	 * means no emitter) and appends it to the live list.
	 * 
	 * @return the particle, or null when the pool is empty
	 */
	public synchronized Particle emitParticle(Matrix4f emitToWorld)
	{
		final Particle p = pool.pop();
		if (p == null)
		{
			return null;
		}
		resetParticle(p, emitToWorld);
		p.live = true;
		p.show = true;
		p.attract = false;
		appendLive(p);
		return p;
	}

	/**
	 * Resets the particle from the current emitter (emitLocation when none is set).
	 */
	public void resetParticle(Particle p)
	{
		resetParticle(p, currentEmitMatrix());
	}

	/**
	 * Starts the particle's life: position at the emitter position (emitLocation when emitMat is
	 * null), velocity along emitVec turned by a random spread and the emitter rotation, random speed
	 * between emitSpeedMin and emitSpeedMax, group lifetime, scales, colours and spin.
	 */
	public void resetParticle(Particle p, Matrix4f emitMat)
	{
		dir.set(emitVec);
		spread(dir);
		if (emitMat != null)
		{
			emitMat.getTranslation(p.position);
		}
		else
		{
			p.position.set(emitLocation);
		}
		if (emitterGroundClamp && TerrainFactory.mainTerrain != null)
		{
			final float groundY = TerrainFactory.mainTerrain.getCollisionTerrain().getHeight(p.position.x, p.position.z);
			if (groundY + groundYOffset > p.position.y)
			{
				p.position.y = groundY + groundYOffset;
			}
		}
		p.upperLeftVec.set(upperLeftVecSrc);
		p.upperRightVec.set(upperRightVecSrc);
		if (emitMat != null && !emitterPositionOnly)
		{
			emitMat.transformVector(dir);
			emitMat.transformVector(p.upperLeftVec);
			emitMat.transformVector(p.upperRightVec);
		}
		final float alpha = getNextRandom();
		dir.scale(emitSpeedMin + (emitSpeedMax - emitSpeedMin) * alpha);
		p.velocity.set(dir);
		p.resetPos.set(p.position);

		p.computeLifetimeInverse(lifetime);
		p.frameCount = 0;
		p.animationCount = 0;
		p.currentFrame = 0;
		p.rotation = 0;
		p.rotationDR = rotationRate;
		p.scaleX = 1;
		p.scaleY = 1;
		p.startScale.set(startScale);
		p.finalScale.set(finalScale);
		if (p.color1 == null)
		{
			p.color1 = new float[4];
			p.color2 = new float[4];
		}
		System.arraycopy(startColor, 0, p.color1, 0, 4);
		System.arraycopy(finalColor, 0, p.color2, 0, 4);
	}

	/** Turns v by random angles within the spread about x, then z. */
	private void spread(Vector3f v)
	{
		if (spreadAngleX != 0)
		{
			final float angle = (getNextRandom() * 2 - 1) * spreadAngleX;
			final float c = (float) Math.cos(angle);
			final float s = (float) Math.sin(angle);
			final float y = v.y * c - v.z * s;
			v.z = v.y * s + v.z * c;
			v.y = y;
		}
		if (spreadAngleZ != 0)
		{
			final float angle = (getNextRandom() * 2 - 1) * spreadAngleZ;
			final float c = (float) Math.cos(angle);
			final float s = (float) Math.sin(angle);
			final float x = v.x * c - v.y * s;
			v.y = v.x * s + v.y * c;
			v.x = x;
		}
	}

	/**
	 * @return the emitter matrix as a Matrix4f, or null when no emitter matrix is set (subclass
	 *         resets keep the particle's position and corners then, TextParticleGroup relies on it)
	 */
	private Matrix4f currentEmitMatrix()
	{
		if (emitterMatrix == null)
		{
			return null;
		}
		if (emitMatrix == null)
		{
			emitMatrix = new Matrix4f();
		}
		emitterMatrix.get(emitMatrix);
		return emitMatrix;
	}

	private void appendLive(Particle p)
	{
		p.next = null;
		if (liveList.isEmpty())
		{
			liveList.push(p);
		}
		else
		{
			if (liveTail == null)
			{
				liveTail = liveList.head();
				while (liveTail.next != null)
				{
					liveTail = liveTail.next;
				}
			}
			liveTail.next = p;
			liveList.count++;
		}
		liveTail = p;
	}

	/**
	 * Moves every live particle back to the pool.
	 */
	public synchronized void clearLiveList()
	{
		Particle p = liveList.pop();
		while (p != null)
		{
			p.live = false;
			p.attract = false;
			pool.push(p);
			p = liveList.pop();
		}
		liveTail = null;
	}

	private void recycle(Particle prev, Particle p)
	{
		liveList.remove(prev, p);
		if (p == liveTail || liveList.isEmpty())
		{
			liveTail = liveList.isEmpty() ? null : prev;
		}
		p.live = false;
		p.attract = false;
		pool.push(p);
	}

	// ---------------------------------------------------------------- per frame update

	/**
	 * Per frame update, run by the shape node before it is drawn (and by TextParticleGroup with a
	 * null render set): camera, auto emission, particles, drawn index count and geometry upload.
	 * Does nothing while the group is stopped.
	 */
	@Override
	public synchronized void preDraw(RenderSet renderSet)
	{
		if (!started)
		{
			return;
		}
		updateCamera(renderSet);
		if (billboardState)
		{
			upperLeftVec.sub(cameraYAxis, cameraXAxis);
			upperRightVec.add(cameraYAxis, cameraXAxis);
		}
		else
		{
			upperLeftVec.set(upperLeftVecSrc);
			upperRightVec.set(upperRightVecSrc);
		}
		if (!paused)
		{
			doParticleEmission();
		}
		final int count = updateParticles();
		refreshIndices(count);
		refreshBuffers();
	}

	/**
	 * Camera axes and position in world space, from the view matrix of the render set's camera
	 * (the last one seen when renderSet is null).
	 */
	private void updateCamera(RenderSet renderSet)
	{
		if (renderSet != null)
		{
			final Camera camera = renderSet.getCamera();
			if (camera != null)
			{
				System.arraycopy(camera.eyeViewMatrix, 0, viewMatrix, 0, 16);
			}
		}
		// column major: the rows of the rotation are the camera axes
		final float[] m = viewMatrix;
		cameraXAxis.set(m[0], m[4], m[8]);
		cameraYAxis.set(m[1], m[5], m[9]);
		cameraZAxis.set(m[2], m[6], m[10]);
		final float tx = m[12];
		final float ty = m[13];
		final float tz = m[14];
		cameraPos.set(-(m[0] * tx + m[1] * ty + m[2] * tz), -(m[4] * tx + m[5] * ty + m[6] * tz), -(m[8] * tx + m[9]
			* ty + m[10] * tz));
	}

	/**
	 * Ages, moves and recycles the live particles (unless paused) and writes the geometry of the
	 * remaining ones, oldest first. A particle is drawn for the frames 0 to lifetime - 1 and goes
	 * back to the pool right after its last frame is drawn, so lifetime / numFramesPerEmit slots
	 * keep an auto emitter going.
	 * 
	 * @return the number of particles written
	 */
	public synchronized int updateParticles()
	{
		vertexArray.resetIndex();
		colorArray.resetIndex();
		uvArray.resetIndex();

		int count = 0;
		Particle prev = null;
		Particle p = liveList.head();
		while (p != null)
		{
			if (stopCount >= 0 && count >= stopCount)
			{
				break;
			}
			final Particle next = p.next;
			if (!p.live || (!paused && ((p.lifetime >= 0 && p.frameCount >= p.lifetime) || !advanceParticle(p))))
			{
				recycle(prev, p);
				p = next;
				continue;
			}
			updateParticleGeometry(p, count);
			count++;
			if (!paused && p.lifetime >= 0 && ++p.frameCount >= p.lifetime)
			{
				// drawn for the last time: free its slot for this frame's successor
				recycle(prev, p);
				p = next;
				continue;
			}
			prev = p;
			p = next;
		}
		return count;
	}

	/**
	 * One frame of movement.
	 * 
	 * @return false when the particle has to go back to the pool
	 */
	private boolean advanceParticle(Particle p)
	{
		if (applyRotation)
		{
			p.rotation += p.rotationDR;
		}
		p.animationCount++;

		if (attract)
		{
			if (!p.attract)
			{
				if (p.position.distanceSquared(attractLocation) > attractRadiusSquared)
				{
					// waits to be collected
					return true;
				}
				p.attract = true;
				if (particleAttractionListener != null)
				{
					particleAttractionListener.particleAttractionStarted(p.position);
				}
			}
			pull.sub(attractLocation, p.position);
			final float distance = pull.length();
			final float speed = p.velocity.length() + ATTRACT_ACCELERATION;
			if (distance <= speed || distance <= ATTRACT_REACHED_DISTANCE)
			{
				p.position.set(attractLocation);
				if (particleAttractionListener != null)
				{
					particleAttractionListener.particleAttractionCompleted(p.position);
				}
				return false;
			}
			pull.scale(speed / distance);
			p.velocity.set(pull);
			p.position.add(pull);
			return true;
		}

		if (gravity)
		{
			p.velocity.y -= GRAVITY;
		}
		if (applyVelocity)
		{
			float speedScale = 1.0f;
			if (applySpeedScaleToVelocity)
			{
				speedScale = startSpeedScale + (finalSpeedScale - startSpeedScale) * lifeRatio(p);
			}
			p.position.x += p.velocity.x * speedScale;
			p.position.y += p.velocity.y * speedScale;
			p.position.z += p.velocity.z * speedScale;
		}
		return true;
	}

	/** Part of the life used, 0 for particles that live forever. */
	private static float lifeRatio(Particle p)
	{
		if (p.lifetime <= 0)
		{
			return 0.0f;
		}
		final float ratio = p.frameCount * p.lifetimeInverse;
		return ratio > 1.0f ? 1.0f : ratio;
	}

	/**
	 * Writes the particle's quad: four corners, spun by rotation when applyRotation is on and
	 * scaled over its life, and (with useColorArray) its colour over its life, through midColor at
	 * midFrame when set.
	 */
	public void updateParticleGeometry(Particle particle, int particleNumber)
	{
		final float alpha = lifeRatio(particle);
		if (perParticleScaling)
		{
			scale.interpolate(particle.startScale, particle.finalScale, alpha);
		}
		else
		{
			scale.interpolate(startScale, finalScale, alpha);
		}

		final Vector3f ul = billboardState ? upperLeftVec : particle.upperLeftVec;
		final Vector3f ur = billboardState ? upperRightVec : particle.upperRightVec;
		// half axes of the quad
		axisX.sub(ur, ul);
		axisX.scale(0.5f * scale.x * particle.scaleX);
		axisY.add(ur, ul);
		axisY.scale(0.5f * scale.y * particle.scaleY);
		if (applyRotation && particle.rotation != 0)
		{
			final float c = (float) Math.cos(particle.rotation);
			final float s = (float) Math.sin(particle.rotation);
			final float xx = axisX.x * c + axisY.x * s;
			final float xy = axisX.y * c + axisY.y * s;
			final float xz = axisX.z * c + axisY.z * s;
			axisY.set(axisY.x * c - axisX.x * s, axisY.y * c - axisX.y * s, axisY.z * c - axisX.z * s);
			axisX.set(xx, xy, xz);
		}
		upperLeftScaled.sub(axisY, axisX);
		upperRightScaled.add(axisY, axisX);

		center.set(particle.position);
		if (groundCenter)
		{
			center.add(axisY);
		}
		vertexArray.addAndSetCoord(center, upperLeftScaled);
		vertexArray.subAndSetCoord(center, upperRightScaled);
		vertexArray.addAndSetCoord(center, upperRightScaled);
		vertexArray.subAndSetCoord(center, upperLeftScaled);

		if (useColorArray)
		{
			if (midFrame > 0 && particle.lifetime > midFrame)
			{
				if (particle.frameCount < midFrame)
				{
					MathUtils.interpolate4f(startColor, midColor, particle.frameCount / (float) midFrame, colorInterp);
				}
				else
				{
					MathUtils.interpolate4f(midColor, finalColor, (particle.frameCount - midFrame)
						/ (float) (particle.lifetime - midFrame), colorInterp);
				}
			}
			else
			{
				MathUtils.interpolate4f(startColor, finalColor, alpha, colorInterp);
			}
			colorArray.setColor4x4(colorInterp);
		}
	}

	/**
	 * Draws the indices of liveCount particles.
	 */
	protected void refreshIndices(int liveCount)
	{
		final Buffer indices = getShape().getGeometry().indicesBuffer.getBuffer();
		if (indices != null)
		{
			indices.limit(Math.min(indices.capacity(), liveCount * indicesPerParticle));
		}
	}

	/** Copies the geometry arrays into the shape's buffers. */
	private void refreshBuffers()
	{
		final VertexGeometry geometry = getShape().getGeometry();
		upload(geometry.vertexBuffer, vertexArray.data);
		if (useColorArray)
		{
			upload(geometry.colorBuffer, colorArray.data);
		}
		if (useUVArray && geometry.textureCoordArray != null && geometry.textureCoordArray.length > 0)
		{
			upload(geometry.textureCoordArray[0], uvArray.data);
		}
	}

	private static void upload(DataBuffer target, float[] data)
	{
		if (target == null || data == null || !(target.getBuffer() instanceof FloatBuffer))
		{
			return;
		}
		final Buffer buffer = target.getBuffer();
		buffer.clear();
		((FloatBuffer) buffer).put(data, 0, Math.min(data.length, buffer.capacity()));
		buffer.flip();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// the geometry arrays are rebuilt by initialize
		vertexArray = new FloatArray();
		colorArray = new FloatArray();
		uvArray = new FloatArray();
	}
}

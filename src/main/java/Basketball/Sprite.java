package Basketball;

final class Sprite
{
	IntBuffer buffer;
	int frameIndex;
	int frameCount;
	int index;
	int angle;
	int speedX;
	int speedY;
	int width;
	int height;
	int depth;
	int posX;
	int posY;
	int posZ;
	int tint;
	int shade;
	int flipX;
	int flipY;
	int hits;
	int lives;
	int delay;
	int timer;
	int priority;
	int mode;
	int state;
	int group;
	int sheet;
	int startFrame;
	int endFrame;
	int loop;
	int active;
	int alpha;
	int tintR;
	int tintG;
	int tintB;
	int scaleX;
	int scaleY;
	int rotation;
	int pivotX;
	int pivotY;
	int originX;
	int originY;
	int offsetX;
	int offsetY;
	int anchor;
	int weight;
	int hitBox;
	int hitBoxW;
	int hitBoxH;
	int count;
	int maxHp;
	int health;
	int power;
	int speed;
	int energy;
	int score;
	String label;
	String caption;
	boolean grounded;
	boolean airborne;
	boolean visible;
	boolean dirty;
	boolean paused;
	boolean falling;
	int clipX;
	int clipY;
	int clipW;
	int clipH;
	int clipX2;
	int clipY2;
	int cellX;
	int cellY;
	boolean hasBall;
	boolean injured;
	
	/**
	 * Everything starts at zero, false or empty except maxHp, which starts at 400, and buffer,
	 * which gets its own new IntBuffer(10) last.
	 */
	Sprite()
	{
		buffer = null;
		frameIndex = 0;
		frameCount = 0;
		index = 0;
		angle = 0;
		speedX = 0;
		speedY = 0;
		width = 0;
		height = 0;
		depth = 0;
		posX = 0;
		posY = 0;
		posZ = 0;
		tint = 0;
		shade = 0;
		flipX = 0;
		flipY = 0;
		hits = 0;
		lives = 0;
		delay = 0;
		timer = 0;
		priority = 0;
		mode = 0;
		state = 0;
		group = 0;
		sheet = 0;
		startFrame = 0;
		endFrame = 0;
		loop = 0;
		active = 0;
		alpha = 0;
		tintR = 0;
		tintG = 0;
		tintB = 0;
		scaleX = 0;
		scaleY = 0;
		rotation = 0;
		pivotX = 0;
		pivotY = 0;
		originX = 0;
		originY = 0;
		offsetX = 0;
		offsetY = 0;
		anchor = 0;
		weight = 0;
		hitBox = 0;
		hitBoxW = 0;
		hitBoxH = 0;
		count = 0;
		maxHp = 400;
		health = 0;
		power = 0;
		speed = 0;
		energy = 0;
		score = 0;
		label = "";
		caption = "";
		grounded = false;
		airborne = false;
		visible = false;
		dirty = false;
		paused = false;
		falling = false;
		clipX = 0;
		clipY = 0;
		clipW = 0;
		clipH = 0;
		clipX2 = 0;
		clipY2 = 0;
		cellX = 0;
		cellY = 0;
		hasBall = false;
		injured = false;
		buffer = new IntBuffer(10);
	}
	
	/**
	 * Copies only looks and placement: size, posX and posZ, angle, the grounded, airborne and
	 * visible flags, sheet with startFrame and endFrame, colours and alpha, scale, rotation, pivot,
	 * origin, anchor, hitBox, hitBoxW, clip fields and cellX. posY, speeds, frameIndex and
	 * frameCount, timers, game stats, labels and buffer stay as this sprite had them. src must not
	 * be null.
	 */
	final void copyFrom(final Sprite src)
	{
		posZ = src.posZ;
		angle = src.angle;
		grounded = src.grounded;
		airborne = src.airborne;
		visible = src.visible;
		width = src.width;
		height = src.height;
		depth = src.depth;
		posX = src.posX;
		tint = src.tint;
		shade = src.shade;
		sheet = src.sheet;
		startFrame = src.startFrame;
		endFrame = src.endFrame;
		alpha = src.alpha;
		tintR = src.tintR;
		tintG = src.tintG;
		tintB = src.tintB;
		scaleX = src.scaleX;
		scaleY = src.scaleY;
		rotation = src.rotation;
		pivotX = src.pivotX;
		pivotY = src.pivotY;
		originX = src.originX;
		originY = src.originY;
		anchor = src.anchor;
		hitBox = src.hitBox;
		hitBoxW = src.hitBoxW;
		clipX = src.clipX;
		clipY = src.clipY;
		clipW = src.clipW;
		clipH = src.clipH;
		clipX2 = src.clipX2;
		clipY2 = src.clipY2;
		cellX = src.cellX;
	}
}

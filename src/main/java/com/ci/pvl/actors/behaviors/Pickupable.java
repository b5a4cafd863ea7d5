/*
 * Declares what a pickupable object reports: whether it is pickupable, a Verlet particle, a range,
 * and pickup and drop callbacks. The nested PickupableData is a plain mutable holder for a flag, a
 * particle index and a range. Because it is declared inside an interface it is implicitly public
 * and static, so it is created without an outer instance.
 */
package com.ci.pvl.actors.behaviors;

import com.fentaria.physics.VerletParticle;

public interface Pickupable {
	public boolean isPickupable();
	public VerletParticle getPickupable();
	public float getPickupableRange();
	public void onPickup();
	public void onDrop();
	public class PickupableData {
		private boolean pickupable = false;
		private int pickupableParticleIndex = -1;
		private float pickupableRange = 0.0f;
		/**
		 * The field initializers are always overwritten here, since this is the only constructor.
		 */
		public PickupableData(boolean pickupable, int pickupableParticleIndex, float pickupableRange) {
			this.pickupable = pickupable;
			this.pickupableParticleIndex = pickupableParticleIndex;
			this.pickupableRange = pickupableRange;
		}
		public boolean isPickupable() {
			return pickupable;
		}
		public void setPickupable(boolean pickupable) {
			this.pickupable = pickupable;
		}
		public int getPickupableParticleIndex() {
			return pickupableParticleIndex;
		}
		public void setPickupableParticleIndex(int pickupableParticleIndex) {
			this.pickupableParticleIndex = pickupableParticleIndex;
		}
		public void setPickupableRange(float pickupableRange) {
			this.pickupableRange = pickupableRange;
		}
		public float getPickupableRange() {
			return pickupableRange;
		}
		
	}
}

/*
 * Collects entities in a priority queue ordered by ascending squared distance from a chosen point
 * to the centre of each entity's collision bounding sphere, so peek or poll returns the nearest
 * entity first.
 */
package com.ci.pvl.actors.behaviors;

import com.fentaria.cosmic.Entity;
import com.fentaria.vecmath.Vector3f;

import java.util.Comparator;
import java.util.PriorityQueue;

public class DistanceQueue {
	public PriorityQueue<EntityDistance> byDistance = new PriorityQueue<DistanceQueue.EntityDistance>(1,new Comparator<DistanceQueue.EntityDistance>() {

		@Override
		public int compare(EntityDistance entity1, EntityDistance entity2) {
			return ((entity1.distance > entity2.distance)? 1:((entity1.distance == entity2.distance)? 0:-1));
		}
		
	});

	public static class EntityDistance {
		public Entity entity;
		public float distance;
		public EntityDistance(Entity entity, float distance) {
			this.entity = entity;
			this.distance = distance;
		}
	}

	/**
	 * Squared distance skips the square root but keeps the same order: distances 2 and 3 give keys
	 * 4 and 9.
	 */
	public void addByDistanceSqrFromBoundsCenter(Entity entity, Vector3f fromPos) {
		byDistance.add(new EntityDistance(entity, fromPos.distanceSquared(entity.collisionComponent.getBoundingSphere().getCenter())));
	}
}

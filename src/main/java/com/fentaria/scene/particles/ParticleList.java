package com.fentaria.scene.particles;

import java.io.Serializable;

/**
 * An enhanced linked list used for particle pooling.
 */
public final class ParticleList implements Serializable {

	private static final long	serialVersionUID	= 1L;
	/** The current head of this linked list */
	protected Particle				head							= null;
	/** numbers of active particles */
	protected int							count							= 0;

	/**
	 * Gets the head of this linked list.
	 * 
	 * @return the head node of this linked list, can be null if none exist
	 */
	public Particle head() {
		return head;
	}

	/**
	 * Retrieves the next available particle and removes it from this linked list.
	 * <p>
	 * <b>NOTE:</b> This will decrement the particle count
	 * 
	 * @return the next particle, can be null
	 * @see #getCount()
	 */
	public Particle pop() {
		final Particle out;
		if (head == null) {
			out = null;
		} else {
			out = head;
			head = head.next;
			// Clears the link so the popped particle no longer points into this list.
			out.next = null;
			count--;
		}
		return out;
	}

	/**
	 * Adds a particle to this linked list.
	 * <p>
	 * <b>NOTE:</b> This will increment the particle count
	 * 
	 * @param p
	 *          the particle to add to this linked list
	 * @see #getCount()
	 */
	public void push(final Particle p) {
		// Overwrites p.next, so p must not already be in this or any other list.
		p.next = head;
		head = p;
		count++;
	}

	/**
	 * Removes the specified particle from this linked list.
	 * <p>
	 * <b>NOTE:</b> This will decrement the particle count
	 * 
	 * @param prev
	 *          the particle before the requested particle
	 * @param p
	 *          the particle being removed from this linked list
	 * @see #getCount()
	 */
	public void remove(final Particle prev, final Particle p) {
		// prev must be the node just before p; when p is the head, prev is not used and may be
		// null.
		if (p == head) {
			pop();
		} else {
			prev.next = p.next;
			count--;
		}
	}

	/**
	 * Determines if the head is empty.
	 * 
	 * @return true if the head is empty, false otherwise
	 */
	public boolean isEmpty() {
		return head == null;
	}

	/**
	 * Erases this linked list.
	 * <p>
	 * <b>NOTE:</b> This will reset the particle count to 0
	 * 
	 * @see #getCount()
	 */
	public void empty() {
		// Only drops the head; the particles keep their next links.
		head = null;
		count = 0;
	}

	/**
	 * Gets the number of active particles in this linked list.
	 * 
	 * @return the count of active particles in this linked list
	 */
	public int getCount() {
		return count;
	}
}

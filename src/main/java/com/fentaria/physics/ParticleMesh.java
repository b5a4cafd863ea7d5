/*
 * Declares an empty public class with no fields or methods.
 */
package com.fentaria.physics;

public class ParticleMesh {
}

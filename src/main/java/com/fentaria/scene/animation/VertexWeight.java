package com.fentaria.scene.animation;

/**
 * SkinnedShape takes the weight count of the first vertex for every vertex, so all vertices should
 * use the same count.
 */
public final class VertexWeight {

	public JointWeight[] jointWeight = null;


	
	/**
	 * Creates an empty array of joint weights; the entries are left null.
	 * @param count number of joint weights
	 */
	public VertexWeight(int count){
		jointWeight = new JointWeight[count];
	}
	
	public VertexWeight( short index0, float weight0 ){
		jointWeight = new JointWeight[1];
		jointWeight[0] = new JointWeight( index0, weight0 ) ;
	}
	public VertexWeight( short index0, float weight0, short index1, float weight1   ){
		jointWeight = new JointWeight[2];
		jointWeight[0] = new JointWeight( index0, weight0 ) ;
		jointWeight[1] = new JointWeight( index1, weight1 ) ;
	}
}

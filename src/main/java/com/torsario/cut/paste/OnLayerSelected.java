/*
 * Callback with one method that receives a Layer.
 */
package com.torsario.cut.paste;

interface OnLayerSelected {
	
	void onLayerSelected(Layer layer);

}

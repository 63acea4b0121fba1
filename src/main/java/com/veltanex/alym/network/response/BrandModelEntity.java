/*
 * Adds a list of brands, each carrying its own nested list of models with ids and names.
 */
package com.veltanex.alym.network.response;

import java.util.List;

public class BrandModelEntity extends BaseEntity {
	public List<Brand> result;
	
	public  class Brand {
		public Long id;
		public String name;
		public List<Model> model;
		
		public class Model {
			public Long id;
			public String name;
		} 
	}
}

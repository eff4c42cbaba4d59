/*
 * Fluent builder that fills one Policy and a nested spec map. Each nested builder writes its
 * collected map or list into its parent only when its and() is called, then returns that parent.
 * The chain runs newPolicy or newCatalogRecoveryPolicy, the with* setters, withSpec() and its
 * sub-builders, the spec's and(), then build(). If an and() is skipped, that part never reaches
 * the policy. build() returns the same Policy instance each time, so later setter calls change a
 * policy that was already returned.
 */
package com.seldevel.ecx.catalog.restore.restoration.job;

import com.syncsort.dp.xsb.service.policy.domain.Policy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PolicyBuilder {
	private final Policy policy;
	
	private PolicyBuilder(){
		this.policy = new Policy();
	}
	
	public static PolicyBuilder newPolicy(){
		return new PolicyBuilder();
	}
	
	/**
	 * Presets service ID and type to the catalog recovery constants; the caller still has to set
	 * name and spec.
	 */
	public static PolicyBuilder newCatalogRecoveryPolicy(){
		return newPolicy()
			.withServiceId(Constants.Values.CatalogRecovery.SERVICE_ID)
			.withType(Constants.Values.CatalogRecovery.TYPE);
	}
	
	public PolicyBuilder withName(String name){
		this.policy.setName(name);
		return this;
	}
	
	public PolicyBuilder withServiceId(String serviceId) {
		this.policy.setServiceId(serviceId);
		return this;
	}
	
	public PolicyBuilder withType(String type) {
		this.policy.setType(type);
		return this;
	}
	
	public PolicyBuilder withSubType(String subtype) {
		this.policy.setSubType(subtype);
		return this;
	}
	
	public PolicyBuilder withDescription(String description) {
		this.policy.setDescription(description);
		return this;
	}
	
	public PolicyBuilder withVersion(String version) {
		this.policy.setVersion(version);
		return this;
	}
	
	/**
	 * Each call starts a new empty spec map, and its and() passes that fresh map to setSpec
	 * instead of adding to an earlier one.
	 */
	public PolicySpecBuilder withSpec(){
		return new PolicySpecBuilder();
	}
	
	public Policy build(){
		return policy;
	}
	
	/**
	 * These are inner, non-static classes, so each and() can reach its enclosing builder through
	 * the qualified this.
	 */
	public class PolicySpecBuilder {
		private final Map<String, Object> spec;
		
		public PolicySpecBuilder(){
			this.spec = new HashMap<>();
		}
		
		public PolicSpecSourcesBuilder withSources(){
			return new PolicSpecSourcesBuilder();
		}
		
		public PolicySpecOptionsBuilder withOptions(){
			return new PolicySpecOptionsBuilder();
		}
		
		public PolicySpecSubPoliciesBuilder withSubPolicies(){
			return new PolicySpecSubPoliciesBuilder();
		}
		
		/**
		 * Only this call attaches the spec to the policy; each sub-builder must call its own and()
		 * first for its entries to be included.
		 */
		public PolicyBuilder and(){
			PolicyBuilder.this.policy.setSpec(spec);
			return PolicyBuilder.this;
		}
		
		public class PolicSpecSourcesBuilder {
			private final List<Map<String, Object>> sources;
			
			public PolicSpecSourcesBuilder(){
				this.sources = new ArrayList<>();
			}
			
			public PolicySpecSourceBuilder add(){
				return new PolicySpecSourceBuilder();
			}
			
			/**
			 * HashMap.put replaces any list that an earlier sources chain stored under the same
			 * key on this spec.
			 */
			public PolicySpecBuilder and(){
				PolicySpecBuilder.this.spec.put(Constants.Keys.SOURCE, sources);
				return PolicySpecBuilder.this;
			}
			
			public class PolicySpecSourceBuilder {
				/**
				 * The map is public, and the same instance goes into the list, so entries added
				 * after and() still show up in the sources list.
				 */
				public final Map<String, Object> source;
				
				public PolicySpecSourceBuilder(){
					this.source = new HashMap<>();
				}
				
				public PolicySpecSourceBuilder withHref(String href){
					return with(Constants.Keys.HREF, href);
				}
				
				public PolicySpecSourceBuilder with(String key, String value){
					this.source.put(key, value);
					return this;
				}
				
				/**
				 * Appends this source map to the list; calling and() twice adds the same map
				 * twice.
				 */
				public PolicSpecSourcesBuilder and(){
					PolicSpecSourcesBuilder.this.sources.add(source);
					return PolicSpecSourcesBuilder.this;
				}
			}
		}
		
		public class PolicySpecOptionsBuilder {
			public final Map<String, Object> options;
			
			public PolicySpecOptionsBuilder(){
				this.options = new HashMap<>();
			}
			
			/**
			 * Sets mode to the test value; without this call the options map stays empty but and()
			 * still stores it.
			 */
			public PolicySpecOptionsBuilder enableTestMode(){
				this.options.put(Constants.Keys.MODE, Constants.Values.TEST);
				return this;
			}
			
			public PolicySpecBuilder and(){
				PolicySpecBuilder.this.spec.put(Constants.Keys.OPTIONS, options);
				return PolicySpecBuilder.this;
			}
		}
		
		public class PolicySpecSubPoliciesBuilder {
			public final List<Map<String, Object>> subPolicies;
			
			public PolicySpecSubPoliciesBuilder(){
				this.subPolicies = new ArrayList<>();
			}
			
			public PolicySpecSubPolicyBuilder add(){
				return new PolicySpecSubPolicyBuilder();
			}
			
			public PolicySpecBuilder and(){
				PolicySpecBuilder.this.spec.put(Constants.Keys.SUB_POLICIES, subPolicies);
				return PolicySpecBuilder.this;
			}
			
			public class PolicySpecSubPolicyBuilder {
				public final Map<String, Object> subPolicy;
				
				public PolicySpecSubPolicyBuilder(){
					this.subPolicy = new HashMap<>();
				}
				
				public PolicySpecSubPolicyBuilder withName(String name){
					this.subPolicy.put(Constants.Keys.NAME, name);
					return this;
				}
				
				/**
				 * Adds this name map to the parent list; without this call, withName has no effect
				 * on the spec.
				 */
				public PolicySpecSubPoliciesBuilder and(){
					PolicySpecSubPoliciesBuilder.this.subPolicies.add(subPolicy);
					return PolicySpecSubPoliciesBuilder.this;
				}
			}
		}
	}
	
	public static class Constants {
		private Constants(){}
		
		public static class Keys {
			private Keys(){}
			
			// policy spec keys
			public final static String SOURCE = "source";
			public final static String HREF = "href";
			public final static String MODE = "mode";
			public final static String OPTIONS = "options";
			public final static String SUB_POLICIES = "subpolicy";
			public final static String NAME = "name";
		}
		
		public static class Values {
			private Values(){}
			
			public final static String TEST = "test";
			
			public static class CatalogRecovery {
				private CatalogRecovery(){}
				
				// type of the catalog recovery policy
				public final static String TYPE = "recovery";
				
				// service ID of the catalog recovery policy
				public final static String SERVICE_ID = "serviceprovider.recovery.catalog";
			}
		}
	}
}

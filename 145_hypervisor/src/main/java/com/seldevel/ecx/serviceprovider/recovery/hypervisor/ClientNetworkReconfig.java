/*
 * Holds a network reconfiguration request as JSON-bound data: a list of interface mappings and a
 * list of subnet mappings. Each interface mapping pairs a source and destination MAC with a source
 * and destination IP configuration, a state and a description. Each subnet mapping pairs a source
 * subnet with a destination subnet and its addressing settings. JSON property names follow the
 * public accessors, so interface mappings use srcConfig and dstConfig while subnet mappings use
 * src_config and dst_config.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/*
 * Network interface and IP mapping configuration used to reconfigure a restored client.
 */


@JsonIgnoreProperties(ignoreUnknown=true)
public class ClientNetworkReconfig {

    //inner classes
    public static class mapNetworkInterface {
        
        private String src_mac = "";
        String dst_mac = "";
        /**
         * New mappings start in state "Requested" until setState changes it.
         */
        String state ="Requested";
        String description = "";
        
        // Inner Inner class 
        public static class Configuration {
            /**
             * All fields default to empty strings and an empty DNS array, so the getters return
             * non-null values unless a setter is passed null.
             */
            String ipaddress = "";
            String subnetmask = "";
            String bootproto = "";
            String gateway = "";
            String dnslist[] = {};
            
            Configuration() {
            }
            
            public String getIpaddress() {
                return ipaddress;
            }
            public void setIpaddress(String ipaddress) {
                this.ipaddress = ipaddress;
            }
            public String getSubnetmask() {
                return subnetmask;
            }
            public void setSubnetmask(String subnetmask) {
                this.subnetmask = subnetmask;
            }
            public String getBootproto() {
                return bootproto;
            }
            public void setBootproto(String bootproto) {
                this.bootproto = bootproto;
            }
            public String getGateway() {
                return gateway;
            }
            public void setGateway(String gateway) {
                this.gateway = gateway;
            }
            public String [] getDnslist() {
                return dnslist;
            }
            public void setDnslist(String [] dnslist) {
                this.dnslist = dnslist;
            }
        }
        
        /**
         * Both configurations are created up front, so getSrcConfig and getDstConfig return
         * non-null objects for a new mapping.
         */
        Configuration src_config = new Configuration(); 
        Configuration dst_config = new Configuration(); 
        
        mapNetworkInterface() {
        }
        
        public String getSrc_mac() {
            return src_mac;
        }
        /**
         * Stores the MAC upper-case, so "aa:bb" becomes "AA:BB"; a null argument throws
         * NullPointerException from toUpperCase.
         */
        public void setSrc_mac(String src_mac) {
            this.src_mac = src_mac.toUpperCase();
        }
        public String getDst_mac() {
            return dst_mac;
        }
        /**
         * Same upper-casing and null behaviour as setSrc_mac.
         */
        public void setDst_mac(String dst_mac) {
            this.dst_mac = dst_mac.toUpperCase();
        }
        public String getState() {
            return state;
        }
        public void setState(String state) {
            this.state = state;
        }
        public String getDescription() {
            return description;
        }
        public void setDescription(String description) {
            this.description = description;
        }
        public Configuration getDstConfig() {
            return dst_config;
        }
        public void setDstConfig(Configuration config) {
            this.dst_config = config;
        }
        public void setSrcConfig(Configuration config) {
            this.src_config = config;
        }
        public Configuration getSrcConfig() {
            return src_config;
        }

        
    }
    
    /**
     * Maps a source subnet to a destination subnet with its mask, boot protocol, gateway and DNS
     * list.
     */
    public static class mapIPConfiguration {

        SrcConfig src_config;
        DstConfig dst_config;
        
        public SrcConfig getSrc_config() {
            return src_config;
        }
        public void setSrc_config(SrcConfig src_config) {
            this.src_config = src_config;
        }
        public DstConfig getDst_config() {
            return dst_config;
        }
        public void setDst_config(DstConfig dst_config) {
            this.dst_config = dst_config;
        }
        
        /**
         * Creates both sides eagerly. SrcConfig and DstConfig are inner, not static, classes, so
         * each instance belongs to an enclosing mapIPConfiguration.
         */
        mapIPConfiguration() {
            src_config = new SrcConfig();
            dst_config = new DstConfig();
        }
        /**
         * Carries only the source subnet; the other settings live on DstConfig.
         */
        public class SrcConfig {
            String subnet = "";

            public String getSubnet() {
                return subnet;
            }

            public void setSubnet(String subnet) {
                this.subnet = subnet;
            }
        }
        
        public class DstConfig {
            String subnet = "";
            
            public String getSubnet() {
                return subnet;
            }
            public void setSubnet(String subnet) {
                this.subnet = subnet;
            }
            public String getSubnetmask() {
                return subnetmask;
            }
            public void setSubnetmask(String subnetmask) {
                this.subnetmask = subnetmask;
            }
            public String getBootproto() {
                return bootproto;
            }
            public void setBootproto(String bootproto) {
                this.bootproto = bootproto;
            }
            public String getGateway() {
                return gateway;
            }
            public void setGateway(String gateway) {
                this.gateway = gateway;
            }
            public String[] getDnslist() {
                return dnslist;
            }
            public void setDnslist(String[] dnslist) {
                this.dnslist = dnslist;
            }
            String subnetmask = "";
            String bootproto = "";
            String gateway = "";
            /**
             * Unlike the other fields, dnslist has no initializer and stays null until setDnslist
             * is called.
             */
            String dnslist[] ;

        }
    }
    
    //end inner classes
    
    private ArrayList<mapNetworkInterface> networkInterfaces;
    /**
     * Starts empty. setIpMappings stores the given list itself rather than copying its entries, so
     * addIPMapping then adds to the caller's list.
     */
    private ArrayList<mapIPConfiguration>  ipMappings = new ArrayList<mapIPConfiguration>();
    
    /**
     * Package-private no-argument constructor; it starts the interface list empty, matching
     * ipMappings.
     */
    ClientNetworkReconfig() {
        networkInterfaces = new ArrayList<mapNetworkInterface>();
    }
        
    public ArrayList<mapIPConfiguration> getIpMappings() {
        return ipMappings;
    }
    public void setIpMappings(ArrayList<mapIPConfiguration> ipmappings) {
        this.ipMappings = ipmappings;
    }
    
    /**
     * Appends without checking for duplicates or null.
     */
    public void addInterface(mapNetworkInterface networkinterface) {
        this.networkInterfaces.add(networkinterface);
    }
    public void addIPMapping(mapIPConfiguration ipmapping) {
        this.ipMappings.add(ipmapping);
    }
    public ArrayList<mapNetworkInterface> getNetworkInterfaces() {
        return networkInterfaces;
    }
    public void setNetworkInterfaces(ArrayList<mapNetworkInterface> networkinterfaces) {
        // Replaces the list reference; passing null makes later addInterface calls throw
        // NullPointerException.
        this.networkInterfaces = networkinterfaces;
    }
    
    
}

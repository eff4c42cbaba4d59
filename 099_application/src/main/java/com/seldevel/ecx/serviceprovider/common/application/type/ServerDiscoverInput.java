/*
 * Describes a discovery request made of an OS user, connection properties, a provider and a
 * discovery level. Under validation the user and properties must be non-null, and @Valid cascades
 * into Properties so its host and osType checks apply as well. String setters marked with
 * @JsonSetter map JSON text onto the Provider and Level enums, while the enum overloads serve Java
 * callers directly.
 */
package com.seldevel.ecx.serviceprovider.common.application.type;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.fasterxml.jackson.annotation.JsonSetter;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

public class ServerDiscoverInput 
{
    @NotNull
    private AppServer.Osuser user;
    @Valid
    @NotNull 
    private Properties properties;
    private Provider provider;
	/**
	 * Default used when the input never sets a level.
	 */
	private Level level=Level.INSTANCES;
	

    public AppServer.Osuser getUser() 
    {
        return user;
    }
    
    public void setUser(AppServer.Osuser user) 
    {
        this.user = user;
    }
    
    public Properties getProperties() 
    {
        return properties;
    }
    
    public void setProperties(Properties properties) 
    {
        this.properties = properties;
    }
    
    public Provider getProvider() 
    {
        return provider;
    }
    
    // Matches the constant name ignoring case; an unknown value is rejected.
    @JsonSetter("provider")
    public void setProvider(String provider)
    {
        for(Provider prov : Provider.values()) 
        {
            // A null input matches nothing, because equalsIgnoreCase returns false for null, and
            // so ends in the exception below; "Sql" matches SQL.
            if(prov.name().equalsIgnoreCase(provider)) 
            {
                this.provider = prov;
                break;
            }
        }
        // Tests the field rather than a match flag, so if a provider was already set, an unknown
        // value leaves that earlier provider in place instead of throwing.
        if( this.provider == null ) 
        {
            throw new IllegalArgumentException("Invalid value for provider:" + provider);
        }
    }
    
    public void setProvider(Provider provider) 
    {
        this.provider = provider;
    }
    
    public Level getLevel() 
    {
        return level;
    }
    
    // Matches the constant name ignoring case; an unknown value keeps the current level.
    @JsonSetter("level")
    public void setLevel(String lvl) 
    {
        for(Level level : Level.values()) 
        {
            // Compares against the constant name, not the lowercase label; here both agree, so
            // "Full" matches FULL.
            if(level.name().equalsIgnoreCase(lvl)) 
            {
                this.level = level;
                break;
            }
        }
    }
    
    public void setLevel(Level level) 
    {
        this.level = level;
    }
    
    public enum Level 
    {
        /**
         * Each constant carries a lowercase label, and toString returns it, so string conversion
         * gives "instances" rather than "INSTANCES".
         */
        DATABASES("databases"), INSTANCES("instances"), FULL("full");
        
        private final String name; 
        
        Level(String value) { name = value; }
        
        public String getName() { return name; } 
        
        @Override
        public String toString()
        {
            return name;
        }
    }
    
    /**
     * Unlike Level, toString is not overridden, so these print as their constant names while
     * getName returns the lowercase label.
     */
    public enum Provider 
    {
        MONGO("mongo"),
        SQL("sql"), 
        ORACLE("oracle"), 
        EXCHANGE("exchange"), 
        DB2("db2"), 
        SAPHANA("saphana");
        private final String name;
        
        Provider(String value) { name = value; }
        
        public String getName() { return name; }
    }
    
    /**
     * Non-static inner class, so each instance is bound to an enclosing ServerDiscoverInput.
     */
    public class Properties 
    {
        @NotNull
        private String host;
        private String name;
        private String username;
        private String password;
        @NotNull
        private String osType;
        
        
        public String getHost() 
        {
            return host;
        }
        
        public void setHost (String host) 
        {
            this.host = host;
        }
        
        public String getUsername() 
        {
            return username;
        }
        
        public void setUsername(String username) 
        {
            this.username = username;
        }
        
        public String getPassword() 
        {
            return password;
        }
        
        public void setPassword(String password) 
        {
            this.password = password;
        }
        
        public String getOsType()
        {
            return osType;
        }
        
        public void setOsType(String osType) 
        {
            this.osType = osType;
        }
        
        public String getName() 
        {
            return name;
        }
        
        public void setName(String name) 
        {
            this.name = name;
        }
    }
}

/*
 * Maps one row of the LICENSE table to a Hibernate entity holding a license's unique name,
 * comment, creator id, creation time, type, flags and a properties string. Static finders take a
 * Hibernate Session from the caller and either load by id or list every row. The named query
 * License.findByName lets other code look a license up by its exact name. Ids come from a database
 * sequence on insert.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.transaction.annotation.Transactional;

@Entity
@Table(name = "LICENSE")
@NamedQueries(value={
	@NamedQuery(name = "License.findByName", query = "SELECT n FROM License n WHERE n.licenseName = :licenseName")			
})
@Configurable
public class License implements HibernateEntity<License, Long> {

    // Each insert draws one id from the named database sequence, since allocationSize is 1;
    // initialValue 1000 only applies where the sequence is created from this mapping.
    @Id
    @SequenceGenerator(name="LICENSE_SEQ", sequenceName="\"Seq_LICENSE_licenseId\"", initialValue=1000, allocationSize=1)
    @GeneratedValue(strategy=GenerationType.SEQUENCE, generator="LICENSE_SEQ")
    @Column(name = "licenseId")
    private Long licenseId;

    // The database enforces the unique constraint, so saving a second license with the same name
    // fails at flush or commit.
    @Column(name = "licenseName",length=128, unique = true)
    @NotNull
	private String licenseName;

    @Column(name = "comment",length=256)
    private String comment;

    @Column(name = "creatorId")
    private Long creatorId;
    
    @Column(name = "creationTime")
    @Temporal(TemporalType.TIMESTAMP)
    @DateTimeFormat(style="M-")
    private Date creationTime;

    @Column(name = "type", length=32)
	private String type;	

    @Column(name = "flags")
	private Long flags;	

    @Column(name = "properties")
	private String properties;	

    /** constructs an object and initializes default values */
    public License() {
	super();
    	// Defaults to the moment the object is built, not when it is saved; loading a row replaces
    	// it with the stored timestamp.
    	creationTime = new Date();
    }
    
	@Override
	public Long getId() {
        // Meets the HibernateEntity contract by returning the sequence key, which is null for a
        // new object until it is saved or set.
        return getLicenseId();
    }

    /** returns all licenses stored in the database */
	@SuppressWarnings("unchecked")
	@Transactional
	public static List<License> findAllLicenses(Session session) {
		// No ORDER BY, so the list comes back in whatever order the database returns.
		return session.createQuery("SELECT o FROM License o",License.class).getResultList();
	}
	
	/** returns the License stored in the database with the given Id, null if there is none */
	@Transactional
	public static License findLicense(Session session,Long licenseId) {
        // Session.find throws on a null id, so this check is what makes a missing id return null.
        if (licenseId == null)
        	return null;
        return session.find(License.class,licenseId);
    }
	
	public Long getLicenseId() {
		return licenseId;
	}
	public void setLicenseId(Long id) {
		this.licenseId=id;
	}

	public String getLicenseName() {
		return licenseName;
	}
	public void setLicenseName(String licenseName) {
		this.licenseName=licenseName;
	}

	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment=comment;
	}

	public Long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(Long creatorId) {
		this.creatorId=creatorId;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Long getFlags() {
		return flags;
	}

	public void setFlags(Long flags) {
		this.flags = flags;
	}

	public String getProperties() {
		return properties;
	}

	// The value is stored in the properties column as given, with no parsing or checks here.
	public void setProperties(String properties) {
		this.properties = properties;
	}
}

/*
 * Maps one row of the LUN table to a Hibernate entity and links it to its storage Node and to the
 * Datastorelun, Nodelun and Vdisk rows that point back at it. Primary keys come from a database
 * sequence. Five named queries find LUNs by name, UUID, device name or node plus name, or count
 * them. Two static helpers read through a Session the caller supplies, so the caller owns that
 * session and its transaction. The other members are plain properties that Hibernate fills on load
 * and writes on flush, and getId exposes the key through the HibernateEntity contract.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.validation.constraints.NotNull;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.transaction.annotation.Transactional;

@Entity
@Table(name = "LUN")
@NamedQueries({ 
	// Parameters bind by name. findByStorageNodeIdAndLunName compares the mapped Node association,
	// not a plain column. findObjectCount returns a single Long, for example 3 when three LUN rows
	// exist.
	@NamedQuery(name = "Lun.findByLunName", query = "SELECT n FROM Lun n WHERE n.lunName = :lunName"), 
	@NamedQuery(name = "Lun.findByUUIDName", query = "SELECT n FROM Lun n WHERE n.uuid = :uuid"), 
	@NamedQuery(name = "Lun.findByDeviceName", query = "SELECT n FROM Lun n WHERE n.deviceName = :deviceName"),
	@NamedQuery(name = "Lun.findByStorageNodeIdAndLunName", query = "SELECT n FROM Lun n WHERE n.stgNodeId = :stgNodeId AND n.lunName = :lunName"), 
	@NamedQuery(name = "Lun.findObjectCount", query = "SELECT COUNT(n.lunId) FROM Lun n"), })

@Configurable
public class Lun implements HibernateEntity<Lun, Long> {

	// Keys come from the quoted, case-sensitive sequence Seq_LUN_lunId. With allocationSize 1,
	// Hibernate fetches one sequence value per insert and reserves no block in memory.
	// initialValue 1000 matters only when Hibernate itself creates the sequence.
	@Id
    @SequenceGenerator(name = "LUN_SEQ", sequenceName = "\"Seq_LUN_lunId\"", initialValue = 1000, allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "LUN_SEQ")
    @Column(name = "lunId")
    private Long lunId;

    // Cascade ALL means that persisting, merging or removing a Lun does the same to each
    // Datastorelun in this set. The foreign key is owned by the lunId field of Datastorelun, so
    // adding an element to this set alone does not write the link.
    @OneToMany(cascade = { CascadeType.ALL }, mappedBy = "lunId")
    private Set<Datastorelun> datastoreluns;
    
    // Cascading and ownership work as for datastoreluns, here applied to Nodelun rows.
    @OneToMany(cascade = { CascadeType.ALL }, mappedBy = "lunId")
    private Set<Nodelun> nodeluns;
    
    // This set has no cascade, so Vdisk rows must be saved and deleted on their own, and removing
    // a Lun does not remove its Vdisks.
    @OneToMany(mappedBy = "lunId")
    private Set<Vdisk> vdisks;

    // Holds the storage Node object, while the LUN.stgNodeId column stores that node's nodeId
    // value.
    @ManyToOne
    @JoinColumn(name = "stgNodeId", referencedColumnName = "nodeId")
    private Node stgNodeId;

    // Bean Validation checks NotNull before insert or update, and unique is declared on the column
    // mapping. findByLunName relies on that uniqueness to match at most one row.
    @Column(name = "lunName", length = 128, unique = true)
    @NotNull
    private String lunName;

    @Column(name = "comment", length = 256)
    private String comment;

    @Column(name = "creatorId")
    private Long creatorId;

    // Defaults to the moment the object is constructed, so a new Lun gets a timestamp without
    // calling the setter. Loading from the database replaces it with the stored value. Spring
    // formatting shows it in medium date style with no time part.
    @Column(name = "creationTime")
    @Temporal(javax.persistence.TemporalType.TIMESTAMP)
    @DateTimeFormat(style = "M-")
    private Date creationTime = new Date();

    @Column(name = "type", length = 32)
    private String type;

    @Column(name = "flags")
    private Long flags;

    @Column(name = "stgVolumeId")
    private Long stgVolumeId;

    @Column(name = "stgPath", length = 1024)
    private String stgPath;

    @Column(name = "mediaType", length = 32)
    private String mediaType;

    @Column(name = "vendorName", length = 128)
    private String vendorName;

    @Column(name = "deviceId")
    private Integer deviceId;

    @Column(name = "deviceName", length = 128)
    private String deviceName;

    @Column(name = "uuid", length = 256)
    private String uuid;

    @Column(name = "status", length = 32)
    private String status;

    @Column(name = "shareState", length = 32)
    private String shareState;

    @Column(name = "readOnly")
    private Boolean readOnly;

    @Column(name = "mapped")
    private Boolean mapped;

    @Column(name = "protocolType", length = 32)
    private String protocolType;
    
    @Column(name = "spaceReserved")
    private Boolean spaceReserved;

    @Column(name = "alignment", length = 32)
    private String alignment;

    @Column(name = "blockSize")
    private Integer blockSize;

    @Column(name = "size")
    private Long size;

    @Column(name = "usedSize")
    private Long usedSize;

    @Column(name = "prefixSize")
    private Long prefixSize;

    @Column(name = "suffixSize")
    private Long suffixSize;

    @Column(name = "properties")
    private String properties;

    @Transactional
    public static List<Lun> findAllLuns(Session session) {
        // Loads every LUN row into one unordered list. An empty table gives an empty list, not
        // null.
        return session.createQuery("SELECT o FROM Lun o", Lun.class).getResultList();
    }

    @Transactional
    public static Lun findLun(Session session, Long lunId) {
        // JPA's find rejects a null key with IllegalArgumentException, so a null id returns null
        // here, the same result as an id that has no row.
        if (lunId == null) return null;
        return session.find(Lun.class, lunId);
    }

    public Long getLunId() {
        return lunId;
    }

    public void setLunId(Long id) {
        this.lunId = id;
    }

	public Set<Datastorelun> getDatastoreluns() {
        return this.datastoreluns;
    }

	public void setDatastoreluns(Set<Datastorelun> datastoreluns) {
        this.datastoreluns = datastoreluns;
    }

	public Set<Nodelun> getNodeluns() {
        return this.nodeluns;
    }

	public void setNodeluns(Set<Nodelun> nodeluns) {
        this.nodeluns = nodeluns;
    }

	public Set<Vdisk> getVdisks() {
        return this.vdisks;
    }

	public void setVdisks(Set<Vdisk> vdisks) {
        this.vdisks = vdisks;
    }

	public Node getStgNodeId() {
        return this.stgNodeId;
    }

	public void setStgNodeId(Node stgNodeId) {
        this.stgNodeId = stgNodeId;
    }

	public String getLunName() {
        return this.lunName;
    }

	public void setLunName(String lunName) {
        this.lunName = lunName;
    }

	public String getComment() {
        return this.comment;
    }

	public void setComment(String comment) {
        this.comment = comment;
    }

	public Long getCreatorId() {
        return this.creatorId;
    }

	public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

	public Date getCreationTime() {
        return this.creationTime;
    }

	public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

	public String getType() {
        return this.type;
    }

	public void setType(String type) {
        this.type = type;
    }

	public Long getFlags() {
        return this.flags;
    }

	public void setFlags(Long flags) {
        this.flags = flags;
    }

	public Long getStgVolumeId() {
        return this.stgVolumeId;
    }

	public void setStgVolumeId(Long stgVolumeId) {
        this.stgVolumeId = stgVolumeId;
    }

	public String getStgPath() {
        return this.stgPath;
    }

	public void setStgPath(String stgPath) {
        this.stgPath = stgPath;
    }

	public String getMediaType() {
        return this.mediaType;
    }

	public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

	public String getVendorName() {
        return this.vendorName;
    }

	public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

	public Integer getDeviceId() {
        return this.deviceId;
    }

	public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

	public String getDeviceName() {
        return this.deviceName;
    }

	public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

	public String getUuid() {
        return this.uuid;
    }

	public void setUuid(String uuid) {
        this.uuid = uuid;
    }

	public String getStatus() {
        return this.status;
    }

	public void setStatus(String status) {
        this.status = status;
    }

	public String getShareState() {
        return this.shareState;
    }

	public void setShareState(String shareState) {
        this.shareState = shareState;
    }

	public Boolean getReadOnly() {
        return this.readOnly;
    }

	public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }

	public Boolean getMapped() {
        return this.mapped;
    }

	public void setMapped(Boolean mapped) {
        this.mapped = mapped;
    }

	public String getProtocolType() {
        return this.protocolType;
    }

	public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }

	public Boolean getSpaceReserved() {
        return this.spaceReserved;
    }

	public void setSpaceReserved(Boolean spaceReserved) {
        this.spaceReserved = spaceReserved;
    }

	public String getAlignment() {
        return this.alignment;
    }

	public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

	public Integer getBlockSize() {
        return this.blockSize;
    }

	public void setBlockSize(Integer blockSize) {
        this.blockSize = blockSize;
    }

	public Long getSize() {
        return this.size;
    }

	public void setSize(Long size) {
        this.size = size;
    }

	public Long getUsedSize() {
        return this.usedSize;
    }

	public void setUsedSize(Long usedSize) {
        this.usedSize = usedSize;
    }

	public Long getPrefixSize() {
        return this.prefixSize;
    }

	public void setPrefixSize(Long prefixSize) {
        this.prefixSize = prefixSize;
    }

	public Long getSuffixSize() {
        return this.suffixSize;
    }

	public void setSuffixSize(Long suffixSize) {
        this.suffixSize = suffixSize;
    }

	public String getProperties() {
        return this.properties;
    }

	public void setProperties(String properties) {
        this.properties = properties;
    }

    // Exposes lunId as the generic HibernateEntity key. It stays null until the entity is
    // persisted and the sequence assigns a value, or until setLunId is called.
    @Override
    public Long getId() {
        return getLunId();
    }
}

/*
 * Maps one row of the NODE table to a Hibernate/JPA entity that holds scalar columns, many-to-one
 * links to a proxy node, a VM-host node and a Nodegroup, and inverse one-to-many collections whose
 * foreign keys live in the child entities. Named queries look nodes up by name, host id or type,
 * or count them by type. The static finders take a Session from the caller and run inside that
 * session. The constructor stamps the creation time. The class is marked @Configurable and
 * implements ConfigurableObject, so Spring's AspectJ support can inject dependencies into
 * instances created with new.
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
import javax.persistence.TemporalType;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.transaction.annotation.Transactional;

/**
 * The unique constraint on hostId plus type allows at most one node of a given type per host, so a
 * second insert with the same pair fails when the session flushes. Node.findNodeCountByType
 * returns a single Long from COUNT rather than entities.
 */
@Entity
@Table(name = "NODE", uniqueConstraints = @UniqueConstraint(columnNames = { "hostId", "type" }))
@Configurable
@NamedQueries({ @NamedQuery(name = "Node.findByNodeName", query = "SELECT n FROM Node n WHERE n.nodeName = :nodeName"),
    @NamedQuery(name = "Node.findByHostId", query = "SELECT n FROM Node n WHERE n.hostId = :hostId"),
    @NamedQuery(name = "Node.findByNodeType", query = "SELECT n FROM Node n WHERE n.type = :type"),
    @NamedQuery(name = "Node.findNodeCountByType", query = "SELECT COUNT(n.nodeId) FROM Node n WHERE n.type = :type") })
public class Node implements HibernateEntity<Node, Long>, ConfigurableObject {

	// The sequence name is quoted so the database keeps its mixed case. allocationSize 1 fetches
	// one value per insert with no id blocks cached, and initialValue 1000 takes effect only if
	// the sequence is created by schema generation.
	@Id
    @SequenceGenerator(name="NODE_SEQ",sequenceName = "\"Seq_NODE_nodeId\"", initialValue = 1000, allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "NODE_SEQ")
    @Column(name = "nodeId")
	private Long nodeId;

	// With mappedBy this is the inverse side: the stgNodeId field of Datastore owns the foreign
	// key, so adding to this set alone writes nothing. With no cascade, saving or deleting a node
	// leaves its datastores untouched.
	@OneToMany(mappedBy = "stgNodeId")
	private Set<Datastore> datastores;

	@OneToMany(mappedBy = "nodeId")
	private Set<Jobtask> jobtasks;

	// CascadeType.ALL sends persist, merge and remove on to each Lun in the set, so removing a
	// node also removes its luns.
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "stgNodeId")
	private Set<Lun> luns;

	// This collection is self-referencing: it holds the nodes whose vmHostNodeId points here.
	// Because of the cascade, removing this node also removes those nodes, and each of them
	// cascades in turn to its own children.
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "vmHostNodeId")
	private Set<Node> nodes;

	// Unlike nodes, this collection has no cascade, so nodes that point here through proxyNodeId
	// are neither saved nor removed along with this node.
	@OneToMany(mappedBy = "proxyNodeId")
	private Set<Node> nodes1;

	@OneToMany(cascade = CascadeType.ALL, mappedBy = "nodeId")
	private Set<Nodelun> nodeluns;

	@OneToMany(cascade = CascadeType.ALL, mappedBy = "nodeId")
	private Set<Nodepolicy> nodepolicies;

	@OneToMany(cascade = CascadeType.ALL, mappedBy = "nodeId")
	private Set<Qtree> qtrees;

	// replicas and replicas1 map the same Replica entity from the dstNodeId and srcNodeId sides.
	// Both cascade, so removing a node removes the replicas where it is either end.
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "dstNodeId")
	private Set<Replica> replicas;

	@OneToMany(cascade = CascadeType.ALL, mappedBy = "srcNodeId")
	private Set<Replica> replicas1;

	@OneToMany(cascade = CascadeType.ALL, mappedBy = "nodeId")
	private Set<Softwareconfig> softwareconfigs;

	@OneToMany(cascade = CascadeType.ALL, mappedBy = "nodeId")
	private Set<Storagepool> storagepools;

	@OneToMany(cascade = CascadeType.ALL, mappedBy = "viNodeId")
	private Set<Vdisk> vdisks;

	@OneToMany(cascade = CascadeType.ALL, mappedBy = "nodeId")
	private Set<Vinodedatastore> vinodedatastores;

	@OneToMany(cascade = CascadeType.ALL, mappedBy = "nodeId")
	private Set<Volume> volumes;

	@OneToMany(cascade = CascadeType.ALL, mappedBy = "viNodeId")
	private Set<Vsnapshot> vsnapshots;

	// This is the owning side of the link: the proxyNodeId column stores the referenced node's
	// nodeId, and setting this field is what persists the link. The field holds a whole Node, not
	// a numeric id.
	@ManyToOne
	@JoinColumn(name = "proxyNodeId", referencedColumnName = "nodeId")
	private Node proxyNodeId;

	// This is the owning side that pairs with nodes. Because that collection cascades removal,
	// deleting the node referenced here also deletes this node.
	@ManyToOne
	@JoinColumn(name = "vmHostNodeId", referencedColumnName = "nodeId")
	private Node vmHostNodeId;	
	
	@ManyToOne
	@JoinColumn(name = "nodeGroupId", referencedColumnName = "nodeGroupId")
	private Nodegroup nodeGroupId;

	// nodeName must be unique and non-null, so Node.findByNodeName can match at most one row.
	@Column(name = "nodeName", unique = true, length = 128)
	@NotNull
	private String nodeName;

	@Column(name = "comment", length = 256)
	private String comment;

	@Column(name = "creatorId")
	private Long creatorId;

	// The "M-" style makes Spring's formatter render the medium date form with the time part
	// omitted. The full timestamp is still stored.
	@Column(name = "creationTime")
	@Temporal(TemporalType.TIMESTAMP)
	@DateTimeFormat(style = "M-")
	private Date creationTime;

	@Column(name = "type", length = 32)
	@NotNull
	private String type;

	@Column(name = "flags")
	private Long flags;

	@Column(name = "nodeAddress", length = 256)
	@NotNull
	private String nodeAddress;

	@Column(name = "hostId", length = 128)
	@NotNull
	private String hostId;

	@Column(name = "lastIndex")
	@Temporal(TemporalType.TIMESTAMP)
	@DateTimeFormat(style = "M-")
	private Date lastIndex;

	@Column(name = "properties")
	private String properties;

	@Column(name = "userName", length = 128)
	private String userName;

	@Column(name = "password", length = 64)
	private String password;

	// Every new instance starts with the current time as creationTime. When Hibernate loads a row
	// it calls this constructor too, then overwrites the value with the stored one.
	public Node() {
		this.creationTime = new Date();
	}

	public Long getNodeId() {
		return this.nodeId;
	}

	public void setNodeId(Long id) {
		this.nodeId = id;
	}

	// The collection getters return the live field rather than a copy. On a Node built with new,
	// each collection stays null until its setter is called.
	public Set<Datastore> getDatastores() {
		return this.datastores;
	}

	public void setDatastores(Set<Datastore> datastores) {
		this.datastores = datastores;
	}

	public Set<Jobtask> getJobtasks() {
		return this.jobtasks;
	}

	public void setJobtasks(Set<Jobtask> jobtasks) {
		this.jobtasks = jobtasks;
	}

	public Set<Lun> getLuns() {
		return this.luns;
	}

	public void setLuns(Set<Lun> luns) {
		this.luns = luns;
	}

	public Set<Node> getNodes() {
		return this.nodes;
	}

	public void setNodes(Set<Node> nodes) {
		this.nodes = nodes;
	}

	public Set<Node> getNodes1() {
		return this.nodes1;
	}

	public void setNodes1(Set<Node> nodes1) {
		this.nodes1 = nodes1;
	}

	public Set<Nodelun> getNodeluns() {
		return this.nodeluns;
	}

	public void setNodeluns(Set<Nodelun> nodeluns) {
		this.nodeluns = nodeluns;
	}

	public Set<Nodepolicy> getNodepolicies() {
		return this.nodepolicies;
	}

	public void setNodepolicies(Set<Nodepolicy> nodepolicies) {
		this.nodepolicies = nodepolicies;
	}

	public Set<Qtree> getQtrees() {
		return this.qtrees;
	}

	public void setQtrees(Set<Qtree> qtrees) {
		this.qtrees = qtrees;
	}

	public Set<Replica> getReplicas() {
		return this.replicas;
	}

	public void setReplicas(Set<Replica> replicas) {
		this.replicas = replicas;
	}

	public Set<Replica> getReplicas1() {
		return this.replicas1;
	}

	public void setReplicas1(Set<Replica> replicas1) {
		this.replicas1 = replicas1;
	}

	public Set<Softwareconfig> getSoftwareconfigs() {
		return this.softwareconfigs;
	}

	public void setSoftwareconfigs(Set<Softwareconfig> softwareconfigs) {
		this.softwareconfigs = softwareconfigs;
	}

	public Set<Storagepool> getStoragepools() {
		return this.storagepools;
	}

	public void setStoragepools(Set<Storagepool> storagepools) {
		this.storagepools = storagepools;
	}

	public Set<Vdisk> getVdisks() {
		return this.vdisks;
	}

	public void setVdisks(Set<Vdisk> vdisks) {
		this.vdisks = vdisks;
	}

	public Set<Vinodedatastore> getVinodedatastores() {
		return this.vinodedatastores;
	}

	public void setVinodedatastores(Set<Vinodedatastore> vinodedatastores) {
		this.vinodedatastores = vinodedatastores;
	}

	public Set<Volume> getVolumes() {
		return this.volumes;
	}

	public void setVolumes(Set<Volume> volumes) {
		this.volumes = volumes;
	}

	public Set<Vsnapshot> getVsnapshots() {
		return this.vsnapshots;
	}

	public void setVsnapshots(Set<Vsnapshot> vsnapshots) {
		this.vsnapshots = vsnapshots;
	}

	public Node getProxyNodeId() {
		return this.proxyNodeId;
	}

	// This updates only this side. getNodes1 on the proxy node will not show this node until that
	// node's set is updated or reloaded.
	public void setProxyNodeId(Node proxyNodeId) {
		this.proxyNodeId = proxyNodeId;
	}

	public Node getVmHostNodeId() {
		return this.vmHostNodeId;
	}

	// The same one-sided rule applies here: the host's getNodes set does not change automatically.
	public void setVmHostNodeId(Node vmHostNodeId) {
		this.vmHostNodeId = vmHostNodeId;
	}	
	
	public Nodegroup getNodeGroupId() {
		return this.nodeGroupId;
	}

	public void setNodeGroupId(Nodegroup nodeGroupId) {
		this.nodeGroupId = nodeGroupId;
	}

	public String getNodeName() {
		return this.nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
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

	public String getNodeAddress() {
		return this.nodeAddress;
	}

	public void setNodeAddress(String nodeAddress) {
		this.nodeAddress = nodeAddress;
	}

	public String getHostId() {
		return this.hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public Date getLastIndex() {
		return this.lastIndex;
	}

	public void setLastIndex(Date lastIndex) {
		this.lastIndex = lastIndex;
	}

	public String getProperties() {
		return this.properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	// This loads every NODE row with no paging or ordering, inside whatever transaction the given
	// session is using.
	@Transactional
	public static List<Node> findAllNodes(Session session) {
		return session.createQuery("SELECT o FROM Node o", Node.class).getResultList();
	}

	// A null id returns null before Session.find is called, because JPA's find rejects a null
	// primary key with IllegalArgumentException. If no row has the id, find also returns null.
	@Transactional
	public static Node findNode(Session session, Long nodeId) {
		if (nodeId == null)
			return null;
		return session.find(Node.class, nodeId);
	}

    // This satisfies HibernateEntity by delegating to getNodeId, so it returns null until the
    // sequence assigns an id on persist.
    @Override
    public Long getId() {
        return getNodeId();
    }

}

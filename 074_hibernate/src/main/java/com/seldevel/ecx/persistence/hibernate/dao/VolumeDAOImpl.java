/*
 * Maps volume records between VolumeDTO objects and Hibernate Volume entities, and keeps each
 * volume attached to its owning Node. Creation, upsert and deletion change both the volume row and
 * the node's volume set, and merge the node after each change. Lookups within a node walk that set
 * and match on volume name. find throws XSBRecordDoesNotExistException for an unknown id, so read,
 * update, delete and both snapshot queries fail the same way. Flag bits on volumes and snapshots
 * drive the lock check in update and the deletion count.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Node;
import com.seldevel.ecx.persistence.hibernate.entities.Snapshot;
import com.seldevel.ecx.persistence.hibernate.entities.Volume;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.commons.XSBCardinality;
import com.syncsort.dp.xsb.persistence.dao.VolumeDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBNotSupportedException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordLockFlagAlreadySetException;
import com.syncsort.dp.xsb.persistence.dto.DTOType;
import com.syncsort.dp.xsb.persistence.dto.SnapshotDTO;
import com.syncsort.dp.xsb.persistence.dto.VolumeDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Scope("prototype")
public class VolumeDAOImpl extends HibernateDaoImpl implements VolumeDAO {
	
	/**
	 * Passed as the first message argument when find logs a missing volume.
	 */
	private String className = VolumeDAOImpl.class.getName();
	
	@Autowired
	private MessageProcess messageProcess;
	@Autowired
	private NodeDAOImpl nodeDAOImpl;
	
	@Override
	public final Long create(VolumeDTO inDTO) {
		return createX(inDTO);
		
	}
	
	@Transactional
	private Long createX(VolumeDTO inDTO) {
		
		// The new entity has no volumeId yet; persist assigns it, and createX returns it
		// afterwards.
		Volume vol = convertFromDTO(inDTO);
		
		// start the new volume with empty, initialized collections
		Set<Snapshot> snaps = new HashSet<Snapshot>();
		// listSnapshots and cardinalityOfSnapshotsDeletion iterate getSnapshots without a null
		// check, so a fresh volume must carry a real set.
		vol.setSnapshots(snaps);
		vol.setReplicas(new HashSet<>());
		vol.setReplicas1(new HashSet<>());
		vol.setDatastores(new HashSet<>());
		
		persist(vol);
		// Flushing writes the insert before the node's volume set is changed and merged below.
		flushCurrentSession();
		
		// sync the collection
		Node pNode = nodeDAOImpl.find(inDTO.getNodeId());
		// Adding the volume to the node's set keeps both sides of the node-volume relation in step
		// within the session.
		pNode.getVolumes().add(vol);
		merge(pNode);
		
		return vol.getVolumeId();
	}
	
	@Override
	public final void update(VolumeDTO inDTO) {
		updateX(inDTO);
	}
	
	@Transactional
	private void updateX(VolumeDTO inDTO) {
		Volume vol = find(inDTO.getId());
		
		// Only a request that asks for the exclusive lock is checked. For example, stored flags 12
		// give 12 & 8 = 8 and the update is refused, while flags 4 give 0 and it goes ahead. This
		// method does not set the bit itself; flags are copied from the DTO below.
		if (inDTO.isExclusiveLock()) {
			// flag bit 8 is the record lock flag
			if ((vol.getFlags() & 8L) 
					 == 8L) {
				throw new XSBRecordLockFlagAlreadySetException(DTOType.VOLUME);
			}
		}
		
		// Overwrites every copied field, so a null in the DTO becomes null on the entity. Creation
		// time, creator and owning node are left unchanged.
		exchangeFromDTO(vol, inDTO);
        merge(vol);
	}
	
	@Override
	public final VolumeDTO read(Long id){
		// find throws rather than returning null, so read never converts a missing volume.
		Volume vol = find(id);
		return convertToDTO(vol);
	}
	
	@Override
	public final void delete(Long id) {
		Volume vol = find(id);
		deleteX(vol);
	}
	
	@Transactional
	private void deleteX(Volume vol) {
		// The volume is taken out of its node's set and the node is merged before the volume is
		// removed, so the node no longer lists it.
		Node pNode = vol.getNodeId();
		if (pNode != null) {
			pNode.getVolumes().remove(vol);
			merge(pNode);
		}
		
		this.remove(vol);
	}
	
	/**
	 * Always throws XSBNotSupportedException.
	 */
	public final void deleteByName(String name){
		//Volume doesn't have a call of this type.
		throw new XSBNotSupportedException();
	}
	
	@Override
	public final VolumeDTO readByName(String name) {
		//Volume doesn't have a call of this type
		throw new XSBNotSupportedException();
	}
	
	public final List<VolumeDTO> listVolumesForNode(Long nodeId){
		// Returns an empty list when the node's volume set is null or empty; list order follows
		// the set's iteration order.
		Node pNode = nodeDAOImpl.find(nodeId);
		Set<Volume> listOfVolumes = pNode.getVolumes();
        List<VolumeDTO> volumes = new ArrayList<VolumeDTO>();
        if (listOfVolumes != null) {
        	for(Volume volume : listOfVolumes) {
        		volumes.add(convertToDTO(volume));
        	}
        }
        return volumes;
    }
	
	/**
	 * Returns the first volume whose name equals volumeName exactly, using a case-sensitive
	 * equals. XSBRecordDoesNotExistException is thrown when nothing matches, including when the
	 * node's set is null.
	 */
	public final VolumeDTO getVolumeForNode(Long nodeId, String volumeName) {
		Node pNode = nodeDAOImpl.find(nodeId);
		Set<Volume> listOfVolumes = pNode.getVolumes();
        VolumeDTO volume = null;
        if (listOfVolumes != null) {
        	for(Volume volume1 : listOfVolumes) {
        		if (volume1.getVolumeName().equals(volumeName)) {
        			volume = convertToDTO(volume1);
        			return volume;
        		}
        	}
        }
        //Throw the exception
        throw new XSBRecordDoesNotExistException();
    }
	

	/**
	 * True only when the node is found and has at least one volume. For example, a node with three
	 * volumes gives true, and a node with an empty or null set gives false.
	 */
	public final boolean isNodeVolumeIndexed(Long nodeId) {
		boolean isVolumeIndexed = false;
		Node pNode = nodeDAOImpl.find(nodeId);
		if (pNode != null) {
			Set<Volume> listOfVolumes = pNode.getVolumes();
			if (listOfVolumes != null) {
				int size = listOfVolumes.size();
				if (size > 0) {
					isVolumeIndexed = true;
				}
			}
		}
		return isVolumeIndexed;
	}
	public final List<VolumeDTO> listAll() {
		List<Volume> listOfVolumes = Volume.findAllVolumes(currentSession());
        // Sized to the query result so the list never needs to grow.
        List<VolumeDTO> volumes = new ArrayList<VolumeDTO>(listOfVolumes.size());
        
        for(Volume volume : listOfVolumes) {
        	volumes.add(convertToDTO(volume));
        }

        return volumes;
	}
	
	
	
	/**
	 * Looks up the node straight through the current session rather than through nodeDAOImpl, then
	 * copies the DTO fields onto a new, unsaved Volume.
	 */
	public final Volume convertFromDTO(VolumeDTO inDTO) {
		// get corresponding node object 
	    Node pNode = Node.findNode(currentSession(), inDTO.getNodeId());
	    
	    Volume vol = new Volume();
	    
	    exchangeFromDTO(vol, inDTO);
	    vol.setNodeId(pNode);
	    return vol;
	}
	
	/**
	 * Copies every stored field plus the owning node's id. The volume must have a node, because
	 * getNodeId().getNodeId() is read.
	 */
	public static VolumeDTO convertToDTO(Volume vol) {
		VolumeDTO outDTO = new VolumeDTO();

		outDTO.setComment(vol.getComment());
		outDTO.setCreationTime(vol.getCreationTime());
		outDTO.setCreatorId(vol.getCreatorId());
		outDTO.setFlags(vol.getFlags());
		outDTO.setType(vol.getType());
		outDTO.setVolumeName(vol.getVolumeName());
		outDTO.setId(vol.getVolumeId());
		outDTO.setState(vol.getState());
		outDTO.setDiskCount(vol.getDiskCount());
		outDTO.setTotalSpace(vol.getTotalSpace());
		outDTO.setUsedSpace(vol.getUsedSpace());
		outDTO.setFreeSpace(vol.getFreeSpace());
		outDTO.setPctUsed(vol.getPctUsed());
		outDTO.setTotalReserve(vol.getTotalReserve());
		outDTO.setUsedReserve(vol.getUsedReserve());
		outDTO.setMaxFileCount(vol.getMaxFileCount());
		outDTO.setCurrFileCount(vol.getCurrFileCount());
		outDTO.setLastIndex(vol.getLastIndex());
		outDTO.setSeState(vol.getSeState());
		outDTO.setSePctTotalSaved(vol.getSePctTotalSaved());
		outDTO.setSeTotalSaved(vol.getSeTotalSaved());
		outDTO.setProperties(vol.getProperties());
		outDTO.setNodeId(vol.getNodeId().getNodeId());
		return outDTO;
		
	}
	
	public void exchangeFromDTO(Volume vol, VolumeDTO inDTO) {
		
		
		vol.setComment(inDTO.getComment());
		vol.setFlags(inDTO.getFlags());
		vol.setType(inDTO.getType());
		vol.setVolumeName(inDTO.getVolumeName());
		vol.setType(inDTO.getType());
		vol.setState(inDTO.getState());
		vol.setDiskCount(inDTO.getDiskCount());
		vol.setTotalSpace(inDTO.getTotalSpace());
		vol.setUsedSpace(inDTO.getUsedSpace());
		vol.setFreeSpace(inDTO.getFreeSpace());
		vol.setPctUsed(inDTO.getPctUsed());
		vol.setTotalReserve(inDTO.getTotalReserve());
		vol.setUsedReserve(inDTO.getUsedReserve());
		vol.setMaxFileCount(inDTO.getMaxFileCount());
		vol.setCurrFileCount(inDTO.getCurrFileCount());
		vol.setLastIndex(inDTO.getLastIndex());
		vol.setSeState(inDTO.getSeState());
		vol.setSePctTotalSaved(inDTO.getSePctTotalSaved());
		vol.setSeTotalSaved(inDTO.getSeTotalSaved());
		vol.setProperties(inDTO.getProperties());
		
	}

	@Transactional
	public Volume find(Long id) {
		
		Volume volume = Volume.findVolume(currentSession(), id);
		if (volume == null) {
			// Logs at level 5 with the class name and the id, and the returned text becomes the
			// exception message.
			String msg = messageProcess.log(5, LogMessages.JPADAO_VOLUME_NOT_EXIST_FOR_ID.name(), new Object[]{className, id});
			throw new XSBRecordDoesNotExistException(msg);
		}
		
		return volume;
	}
	
	/**
	 * Counts snapshots with bit 1 set. For example, flags 1, 3, 2 and 0 give 1, 1, 0 and 0, so sdc
	 * = 2 of 4, which yields SOME. An empty set gives sdc = 0, and that case is tested first, so
	 * it reports NONE rather than ALL.
	 */
	public XSBCardinality cardinalityOfSnapshotsDeletion(Long volId){
		//Get all Snapshots for this Volume
		//get count of snapshots that are marked for deletion
		XSBCardinality cardinality;

	    Volume volume = find(volId);
	    Set<Snapshot> snapshots = volume.getSnapshots();
	    
	    int sdc = 0;
	    
	    // flag bit 1 marks a snapshot for deletion
	    for(Snapshot snapshot : snapshots ){
	    	if ((snapshot.getFlags() & 1L) 
	    			==  1L) {
	    		sdc++;
	    	}
	    }
	    //Set cardinality as SOME, NONE and ALL
	    if (sdc == 0){
	    	cardinality = XSBCardinality.NONE;
	    } else if (sdc == snapshots.size()){
	    	cardinality = XSBCardinality.ALL;
	    } else{
	    	cardinality = XSBCardinality.SOME;
	    }
		
		return cardinality;
	}
	
	public List<SnapshotDTO> listSnapshots(Long volId){
		Volume volume = find(volId);
        Set<Snapshot> snapshots = volume.getSnapshots();
        List<SnapshotDTO> outList = new ArrayList<SnapshotDTO>(snapshots.size());
        for (Snapshot snap : snapshots) {
            // Each snapshot is converted by SnapshotDAOImpl's static converter, so the DTO fields
            // match what that DAO returns.
            outList.add(SnapshotDAOImpl.convertToDTO(snap));
        }
        return outList;
        
	}
	
	public Long upsert(VolumeDTO volumeDTO){
		return upsertx(volumeDTO);
	}
	
	@Transactional
	private Long upsertx(VolumeDTO volumeDTO) {
		// Matches on volume name within the DTO's node. An existing match is updated in place and
		// keeps its id; otherwise createX inserts a new volume and adds it to the node's set.
		Node pNode = nodeDAOImpl.find(volumeDTO.getNodeId());
		
		Volume pVolume = null;
		
		Set<Volume> volumes = pNode.getVolumes();
		if (volumes != null) {
			for (Volume volume : volumes) {
				if (volume.getVolumeName().equals(volumeDTO.getVolumeName())) {
					pVolume = volume;
					break;
				}
			}
		}
		
		Long volumeId;
		if (pVolume != null) {
			// Only the non-null DTO fields are applied here, unlike update, which overwrites every
			// field.
			upsertExchange(pVolume, volumeDTO);
			merge(pVolume);
			volumeId = pVolume.getVolumeId();
		} else {
			volumeId = createX(volumeDTO);
		}
		
		return volumeId;
	}
	
	/**
	 * Same name match as upsertx, but it only reports whether a match exists; the labeled break
	 * stops at the first one.
	 */
	public Boolean containNodeVolumeIndex(Long nodeId, String volumeName){
		Node pNode = nodeDAOImpl.find(nodeId);
		
		boolean found = false;
		Set<Volume> volumes = pNode.getVolumes();
		if (volumes != null) {
			outer: for (Volume volume : volumes) {
				if (volume.getVolumeName().equals(volumeName)) {
					found = true;
					break outer;
				}
			}
		}
		
		return found;
	}
	
	/**
	 * Here voldto is the entity being changed and volume is the incoming DTO. For example, a DTO
	 * carrying only usedSpace and freeSpace changes just those two fields, and the name, being the
	 * upsert match key, is never touched.
	 */
	private void upsertExchange(Volume voldto, VolumeDTO volume){
	      	if(null!=volume.getComment())
	      		voldto.setComment(volume.getComment());
	      	if(null!=volume.getFlags())
	      		voldto.setFlags(volume.getFlags());
	      	//The volume name is never changed here
	      	
	      	if(null!=volume.getType())
	      		voldto.setType(volume.getType());
	      	if(null!=volume.getState())
	      		voldto.setState(volume.getState());
	      	if(null!=volume.getDiskCount())
	      		voldto.setDiskCount(volume.getDiskCount());
	      	if(null!=volume.getTotalSpace())
	      		voldto.setTotalSpace(volume.getTotalSpace());
	      	if(null!=volume.getUsedSpace())
	      		voldto.setUsedSpace(volume.getUsedSpace());
	      	if(null!=volume.getFreeSpace())
	      		voldto.setFreeSpace(volume.getFreeSpace());
	      	if(null!=volume.getPctUsed())
	      		voldto.setPctUsed(volume.getPctUsed());
	      	if(null!=volume.getTotalReserve())
	      		voldto.setTotalReserve(volume.getTotalReserve());
	      	if(null!=volume.getUsedReserve())
	      		voldto.setUsedReserve(volume.getUsedReserve());
	      	if(null!=volume.getMaxFileCount())
	      		voldto.setMaxFileCount(volume.getMaxFileCount());
	      	if(null!=volume.getCurrFileCount())
	      		voldto.setCurrFileCount(volume.getCurrFileCount());
	      	if(null!=volume.getLastIndex())
	      		voldto.setLastIndex(volume.getLastIndex());
	      	if(null!=volume.getSeState())
	      		voldto.setSeState(volume.getSeState());
	      	if(null!=volume.getSePctTotalSaved())
	      		voldto.setSePctTotalSaved(volume.getSePctTotalSaved());
	      	if(null!=volume.getSeTotalSaved())
	      		voldto.setSeTotalSaved(volume.getSeTotalSaved());
	      	if(null!=volume.getProperties())
	      		voldto.setProperties(volume.getProperties());
		
		
	}
	 
	
	
	public Long getObjectCount(){
		// Runs the named query Volume.findObjectCount, which returns a single Long.
		Query query = createNamedQuery("Volume.findObjectCount", Long.class);
        long count = (Long) query.getSingleResult();
        return count;
	} 
	//TODO: implement this
	public long getLastChangeTime(){
		long result = 0;
		return result;
	} 
}

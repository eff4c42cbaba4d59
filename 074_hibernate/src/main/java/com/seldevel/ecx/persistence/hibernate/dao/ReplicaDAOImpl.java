/*
 * Maps replica records between the persistent Replica entity and ReplicaDTO, and runs create,
 * update, read, delete and lookup operations using the session and named queries inherited from
 * HibernateDaoImpl. Writes go through exchangeFromDTO, which copies plain fields and resolves
 * source and destination node and volume ids through the injected node and volume DAOs. Reads go
 * through find or a named query and then convertToDTO, which turns entity references back into
 * ids. Create and delete also maintain the two replica lists held on Volume, one for replicas
 * whose source is the volume and one for replicas whose destination is the volume. A missing
 * record is reported by logging a message through MessageProcess and throwing
 * XSBReplicaRecordDoesNotExistException with that message.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Node;
import com.seldevel.ecx.persistence.hibernate.entities.Replica;
import com.seldevel.ecx.persistence.hibernate.entities.Volume;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.persistence.dao.ReplicaDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBNotSupportedException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dao.XSBReplicaRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.ReplicaDTO;
import com.syncsort.dp.xsb.persistence.dto.ReplicaDTO.ReplicaTypeDTO;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Prototype scope makes the container build a new instance for each injection or lookup, so every
 * holder gets its own copy of the fields below.
 */
@Repository
@Scope("prototype")
public class ReplicaDAOImpl extends HibernateDaoImpl implements ReplicaDAO  {
	
	  /**
	   * The string returned by log becomes the message of the exception thrown after it.
	   */
	  @Autowired private MessageProcess messageProcess;
	  /**
	   * The node and volume DAOs turn DTO ids into entities, and load the volumes whose replica
	   * lists create and delete edit.
	   */
	  @Autowired private NodeDAOImpl nodeDAOImpl;
	  @Autowired private	VolumeDAOImpl volumeDAOImpl;
	  
	  /**
	   * Passed as the first argument of every logged message in this class.
	   */
	  private	String className = 	ReplicaDAOImpl.class.getName();
	  
	  /**
	   * These strings must match the named parameters declared in the Replica named queries used
	   * below.
	   */
	  private static final String REPLICA_SRC_HOST_ADDRESS = "srcHostAddress";	  
	  private static final String REPLICA_SRC_NODE_ID	  = "srcNodeId";
	  private static final String REPLICA_DST_HOST_ADDRESS = "dstHostAddress";
	  private static final String REPLICA_SRC_VOLUME_NAME= "srcVolumeName";
	  private static final String REPLICA_SRC_PATH= "srcPath";
	  private static final String REPLICA_TYPE= "type";
	  
	  @Override
	  public final Long create(ReplicaDTO inDTO) {
		  return createX(inDTO);
	  }

	  @Transactional
	  private Long createX(ReplicaDTO inDTO) {
		  
			// The replica is persisted and flushed before any volume is touched, so the row is
			// written before a volume holding it in its list is merged.
			Replica replica = convertFromDTO(inDTO);				
			persist(replica);
			flushCurrentSession();
			// SRC VOLUME
			if (inDTO.getSrcVolumeId() != null && inDTO.getSrcVolumeId() != 0) { 				
				 Volume volume = volumeDAOImpl.find(inDTO.getSrcVolumeId());
				 volume.getReplicas().add(replica);
				 merge(volume);				 
			} 			
			// DST VOLUME
			if (inDTO.getDstVolumeId() != null && inDTO.getDstVolumeId() != 0) { 				
				 Volume volume = volumeDAOImpl.find(inDTO.getDstVolumeId());				 
				 volume.getReplicas1().add(replica);
				 merge(volume);				 
			} 
			
			return replica.getReplicaId();		  
	  }

	  @Override
	  public final void update(ReplicaDTO inDTO) { updateX(inDTO); }

	  @Transactional	  
	  private void updateX(ReplicaDTO inDTO) {
			// find throws when no row has the DTO's id. Unlike create, this path leaves the
			// volumes' replica lists unchanged.
			Replica replica = find(inDTO.getId()); 
			// A node or volume id of null or 0 in the DTO does not clear the existing reference;
			// only ids that resolve overwrite it.
			exchangeFromDTO(replica, inDTO); 
			merge(replica);			
	  }

	  @Override
	  public final ReplicaDTO read(Long id)
	  {		  
		// Never returns null, because find throws for an unknown id.
		return convertToDTO(find(id));
	  }

	  @Override
	  public final void delete(Long id) { deleteX(id); }

	  @Transactional	  
	  private void deleteX(Long id) {
		    // The replica is removed from both volumes' lists and each volume is merged before the
		    // replica itself is removed, so neither volume still lists the deleted entity.
		    Replica replica = find(id);
		  
			// Delete relation with source volume if any by removing replica from volume's list.
			Volume volume = replica.getSrcVolumeId();
			if (volume != null) { 				
				volume.getReplicas().remove(replica);
				merge(volume);				 
			} 	
			
			// Now delete relation with destination volume if any by removing replica from volume's list.
			volume = replica.getDstVolumeId();
			if (volume != null) { 				
				volume.getReplicas1().remove(replica);
				merge(volume);				 
			} 			
			remove(replica);  
	    }

	  public final void deleteByName(String name)  {
		    // Both name-based operations always throw XSBNotSupportedException;
		    // listReplicasForName is the name lookup this class supports.
		    throw new XSBNotSupportedException();
	  }

	  @Override
	  public final ReplicaDTO readByName(String name)  { 
		  	throw new XSBNotSupportedException();
	  }

	  public List<ReplicaDTO> listAll() {
		  	// Loads every replica in the current session and converts each one, keeping the order
		  	// findAllReplicas returns.
		  	List<Replica> allReplicas = Replica.findAllReplicas(currentSession());
		  	List<ReplicaDTO> replicas = new ArrayList<ReplicaDTO>(allReplicas.size());		  	
		  	for (Replica r: allReplicas) replicas.add(convertToDTO(r));
		  	return replicas;
	  }
	  
	  public final List<ReplicaDTO> listReplicasForName(String name) {
		  		
			// Matching by name is done by the named query Replica.findByName. An empty result
			// throws instead of returning an empty list.
			TypedQuery<Replica> query =  createNamedQuery("Replica.findByName", Replica.class);
			List<Replica> replicas = query.setParameter("name", name).getResultList();
			
			if (replicas.isEmpty()) {
				String message = messageProcess.log(2,
						   LogMessages.JPADAO_REPLICA_NOT_EXIST_FOR_NODE_ID.name(),new Object[] { className, name });
				throw new XSBReplicaRecordDoesNotExistException(message);
			}
			List<ReplicaDTO> result = new ArrayList<ReplicaDTO>(replicas.size());
			for (Replica replica : replicas) {
				result.add(convertToDTO(replica));
			}
			return result;	  	
	  }
	 	 
	    public List<ReplicaDTO> listReplicasForNode(Long nodeId, String replicaName)
	    {
	        // Filters all replicas in memory. Replicas without a source node are skipped. A
	        // non-null nodeId is required as soon as any replica has a source node.
	        List<Replica> lst =  Replica.findAllReplicas(currentSession());
	        
	        List<ReplicaDTO> rslt = new ArrayList<ReplicaDTO>() ;
	        for (Replica r: lst ) {
	        	
	            if( r.getSrcNodeId()!=null && nodeId.equals(r.getSrcNodeId().getNodeId())){
	                // A null replicaName returns all of the node's replicas. Otherwise the match
	                // is exact and case-sensitive: with replicas "A" and "a" on node 3, asking for
	                // "a" returns only "a".
	                if (replicaName != null){
	                    if (r.getReplicaName().compareTo(replicaName) == 0){
	                    	rslt.add(convertToDTO(r));
	                    }
	                } else {
	                	rslt.add(convertToDTO(r));
	                }
	            }
	        }
	        return rslt;
	    }

        public ReplicaDTO getReplicaForNode(Long nodeId, String replicaName) {			
	        // Unlike listReplicasForNode, this lookup ignores case, stops at the first match, and
	        // returns null instead of throwing when nothing matches. A null replicaName never
	        // matches, so it always yields null.
	        List<Replica> lst =  Replica.findAllReplicas(currentSession());

	        List<ReplicaDTO> result  = new ArrayList<ReplicaDTO>();
	        for (Replica r: lst ) {
	            if( r.getSrcNodeId() != null && nodeId.equals(r.getSrcNodeId().getNodeId())){
	            	if(replicaName != null && r.getReplicaName().compareToIgnoreCase(replicaName) == 0) {	                
		                ReplicaDTO replicaDTO = convertToDTO(r);
		                result.add(replicaDTO);
		                break;	 
	            	}
	            }
	        }
	        return  (result.size() > 0) ?  result.get(0) : null;
		}
	  
	  
	  /* Conversion utility methods */ 
	  
	  public ReplicaDTO convertToDTO(Replica replica) {
			// Entity references become ids here, and a null reference gives a null id.
			// creationTime and creatorId are copied out, but exchangeFromDTO never writes them, so
			// they come only from the stored record.
			ReplicaDTO outDTO = new ReplicaDTO(); 			
			outDTO.setComment(replica.getComment());
			outDTO.setCreationTime(replica.getCreationTime());
			outDTO.setCreatorId(replica.getCreatorId());
			outDTO.setDstHostAddress(replica.getDstHostAddress());
			outDTO.setDstAltHostAddress(replica.getDstAltHostAddress());
			outDTO.setDstNodeId((replica.getDstNodeId() == null) ? null : replica.getDstNodeId().getNodeId());
			outDTO.setDstPath(replica.getDstPath());
			outDTO.setDstVolumeId((replica.getDstVolumeId() == null) ? null : replica.getDstVolumeId().getVolumeId());
			outDTO.setDstVolumeName(replica.getDstVolumeName());
			outDTO.setFlags(replica.getFlags());
			outDTO.setId(replica.getReplicaId());
			outDTO.setLagTime(replica.getLagTime());
			outDTO.setLastXferDuration(replica.getLastXferDuration());
			outDTO.setLastXferSize(replica.getLastXferSize());
			outDTO.setReplicaName(replica.getReplicaName());
			outDTO.setSrcHostAddress(replica.getSrcHostAddress());
			outDTO.setSrcAltHostAddress(replica.getSrcAltHostAddress());
			outDTO.setSrcNodeId((replica.getSrcNodeId() == null) ? null : replica.getSrcNodeId().getNodeId());
			outDTO.setSrcPath(replica.getSrcPath());
			outDTO.setSrcVolumeId((replica.getSrcVolumeId() == null) ? null : replica.getSrcVolumeId().getVolumeId());
			outDTO.setSrcVolumeName(replica.getSrcVolumeName());
			outDTO.setState(replica.getState());
			outDTO.setStatus(replica.getStatus());
			outDTO.setType(replica.getType());	
			return outDTO;
		}
		
		public final Replica convertFromDTO(ReplicaDTO inDTO) {
			// The new entity has no id yet; persisting it in createX assigns one.
			Replica rep = new Replica(); 
			exchangeFromDTO(rep, inDTO);			
			return rep;
		}
	  
		private void setDstNodeAndVolume(Replica rep, ReplicaDTO inDTO) {
			
			 // The volume is looked up only after its node resolves. A dstVolumeId sent with a
			 // dstNodeId of 0 is therefore ignored.
			 try {  // a node id of null or 0 means no destination node
				if (inDTO.getDstNodeId() != null && inDTO.getDstNodeId() != 0) {
					Node dstDestNode = nodeDAOImpl.find(inDTO.getDstNodeId());
					if (dstDestNode != null) {
						rep.setDstNodeId(dstDestNode);
		
						if (inDTO.getDstVolumeId() != null
								&& inDTO.getDstVolumeId() != 0) {
							Volume dstVol = volumeDAOImpl.find(inDTO
									.getDstVolumeId());
							if (dstVol != null)
								rep.setDstVolumeId(dstVol);
						}
						
					}
		
				}
			 }
			 catch (XSBRecordDoesNotExistException exc) {
				 // a missing node or volume is ignored
			 } 
		
		 }

		/**
		 * Mirrors setDstNodeAndVolume for the source side, with the same rule that the volume
		 * depends on the node and the same handling of missing records.
		 */
		private void setSrcNodeAndVolume(Replica rep, ReplicaDTO inDTO) {
		
		try { 
		
		  // a node id of null or 0 means no source node
		if (inDTO.getSrcNodeId() != null && inDTO.getSrcNodeId() != 0) {
			Node srcSourceNode = nodeDAOImpl.find(inDTO.getSrcNodeId());
			if (srcSourceNode!= null) {
				rep.setSrcNodeId(srcSourceNode);
		
				if (inDTO.getSrcVolumeId() != null && inDTO.getSrcVolumeId() != 0) {
					Volume srcVol = volumeDAOImpl.find(inDTO.getSrcVolumeId());
					if (srcVol != null)
						rep.setSrcVolumeId(srcVol);
				}
				
			}
		
		}
		}
		catch (XSBRecordDoesNotExistException exc) {
			// a missing node or volume is ignored
		} 
		
		}

		/**
		 * The DTO id, creation time and creator are not copied, so update keeps the stored id and
		 * creation data. The destination side is set before the source side.
		 */
		public void exchangeFromDTO(Replica rep, ReplicaDTO inDTO) {
			rep.setComment(inDTO.getComment());
			rep.setDstHostAddress(inDTO.getDstHostAddress());	
			rep.setDstAltHostAddress(inDTO.getDstAltHostAddress());
			rep.setDstVolumeName(inDTO.getDstVolumeName());		
			rep.setDstPath(inDTO.getDstPath());
			setDstNodeAndVolume(rep, inDTO);			
			rep.setFlags(inDTO.getFlags());
			rep.setLagTime(inDTO.getLagTime());
			rep.setLastXferDuration(inDTO.getLastXferDuration());
			rep.setLastXferSize(inDTO.getLastXferSize());
			rep.setReplicaName(inDTO.getReplicaName());
			rep.setSrcHostAddress(inDTO.getSrcHostAddress());
			rep.setSrcAltHostAddress(inDTO.getSrcAltHostAddress());			
			rep.setSrcVolumeName(inDTO.getSrcVolumeName());					
			rep.setSrcPath(inDTO.getSrcPath());			

			setSrcNodeAndVolume(rep, inDTO);			
			rep.setState(inDTO.getState());
			rep.setStatus(inDTO.getStatus());
			rep.setType(inDTO.getType());				
		}
	  
	  @Transactional
	  public Replica find(Long id) {
		    // Never returns null; an unknown id is logged and thrown as
		    // XSBReplicaRecordDoesNotExistException.
		    Replica replica =  Replica.findReplica(currentSession(), id);
		    if (replica== null) {
				String message = messageProcess.log(5,
						LogMessages.JPADAO_REPLICA_NOT_EXIST_FOR_ID.name(),new Object[] { className, id });
				throw new XSBReplicaRecordDoesNotExistException(message);		    	
		    }
		    return replica;
		}
				
		private TypedQuery<Replica> getQueryForVolume(Node node, String srcHostAddr,
				String srcVolumeName, ReplicaTypeDTO type) {
			
			// Binds node, source host address, volume name and type. The type is bound by its enum
			// name string, and node may be null when the caller had no source node id.
			TypedQuery<Replica> query = createNamedQuery("Replica.findVolumeReplica", Replica.class);		
			TypedQuery<Replica> preped = query.setParameter(REPLICA_SRC_NODE_ID, node);
			preped = preped.setParameter(REPLICA_SRC_HOST_ADDRESS, srcHostAddr);
			preped = preped.setParameter(REPLICA_SRC_VOLUME_NAME, srcVolumeName);
			preped = preped.setParameter(REPLICA_TYPE, type.name());
			return preped;										
		}
		
		private TypedQuery<Replica> getQueryForSnapMirrorQtree(Node node, String srcHostAddr,
				String srcVolumeName, String srcPath, ReplicaTypeDTO type) {
			
			// Same bindings as the volume query, plus srcPath.
			TypedQuery<Replica> query = createNamedQuery("Replica.findSnapMirrorQtreeReplica", Replica.class);		
			TypedQuery<Replica> preped = query.setParameter(REPLICA_SRC_NODE_ID, node);
			preped = preped.setParameter(REPLICA_SRC_HOST_ADDRESS, srcHostAddr);		
			preped = preped.setParameter(REPLICA_SRC_VOLUME_NAME, srcVolumeName);
			preped = preped.setParameter(REPLICA_SRC_PATH, srcPath);
			preped = preped.setParameter(REPLICA_TYPE, type.name());	
			return preped;	
		}
		
		/**
		 *      srcVolumeName is null, then get query for snapvault qtree, else do the same query for snapmirror qtree
		 */
		private TypedQuery<Replica> getQueryForSnapVaultQtree(Node node, String srcHostAddr,
				String srcVolumeName, String srcPath, ReplicaTypeDTO type) {		
			// With a volume name, this reuses the snapmirror qtree query while still binding the
			// passed type, so a SNAPVAULT_QTREE lookup matches on volume name too.
			TypedQuery<Replica> query = null;
			if (srcVolumeName == null) {
				query = createNamedQuery("Replica.findSnapVaultQtreeReplica", Replica.class);
				query = query.setParameter(REPLICA_SRC_NODE_ID, node);
				query = query.setParameter(REPLICA_SRC_HOST_ADDRESS, srcHostAddr);
				query = query.setParameter(REPLICA_SRC_PATH, srcPath);
				query = query.setParameter(REPLICA_TYPE, type.name());
			} else {
				query = createNamedQuery("Replica.findSnapMirrorQtreeReplica", Replica.class);
				query = query.setParameter(REPLICA_SRC_NODE_ID, node);
				query = query.setParameter(REPLICA_SRC_HOST_ADDRESS, srcHostAddr);		
				query = query.setParameter(REPLICA_SRC_VOLUME_NAME, srcVolumeName);
				query = query.setParameter(REPLICA_SRC_PATH, srcPath);
				query = query.setParameter(REPLICA_TYPE, type.name());					
			}
			return query;		
		
		}
		
		public ReplicaDTO findBySourceInformation(Long srcNodeId, String srcHostAddress, String srcVolumeName, String srcPath, ReplicaTypeDTO type) {
			
			TypedQuery<Replica> query = null;	
			Node srcNode = null;
			
			// When srcNodeId is null, the node parameter is bound as null.
			if ( srcNodeId!=null  ){
				srcNode =nodeDAOImpl.find( srcNodeId);
			}
			
			// The type selects the query shape. For example, SNAPVAULT_NONQTREE uses the volume
			// query and ignores srcPath, while SNAPMIRROR_QTREE also matches srcPath. Any type not
			// listed is logged and thrown as a missing record.
			switch(type){
				case SNAPVAULT_NONQTREE:   
				case SNAPVAULT_VOLUME:
				case SNAPMIRROR_VOLUME:
				case SNAPMIRROR_SMTAPE:
					query = getQueryForVolume(srcNode, srcHostAddress,srcVolumeName, type); 
					break;
				case SNAPMIRROR_QTREE:
					query = getQueryForSnapMirrorQtree(srcNode, srcHostAddress,srcVolumeName, srcPath, type); 					
					break;
				case SNAPVAULT_QTREE:
					query = getQueryForSnapVaultQtree(srcNode, srcHostAddress,srcVolumeName, srcPath, type);					
					break;
				default:	
					String message = messageProcess.log(5,
							   LogMessages.JPADAO_REPLICA_WRONG_REPLICA_TYPE.name(),new Object[] { className, type.name() });
					throw new XSBReplicaRecordDoesNotExistException(message);
				
						
			}
			
			List <Replica> replicas =  query.getResultList();							
			// No match throws. When several rows match, only the first in the query's order is
			// returned.
			if (replicas.isEmpty()) {
				
				String message = messageProcess.log(2,
						   LogMessages.JPADAO_REPLICA_NOT_EXIST_FOR_SOURCE_INFO.name(),
						   new Object[] { className, srcHostAddress, srcVolumeName, srcPath });
				throw new XSBReplicaRecordDoesNotExistException(message);
			} 						
			return convertToDTO(replicas.get(0));
		}

		public Long findNodeIdFromAddress(String hostAddress) {
			Long result = null;
			TypedQuery<Replica> query = null;
			// Source addresses are searched first, and each query fetches at most one row. An
			// address found only as a destination returns that replica's destination node id, and
			// an unknown address returns null.
			query = createNamedQuery("Replica.findBySrcHostAddress", Replica.class);
			query = query.setParameter(REPLICA_SRC_HOST_ADDRESS, hostAddress);
			List<Replica> replica = query.setMaxResults(1).getResultList();

			if (replica.size() > 0) {
				result = replica.get(0).getSrcNodeId().getNodeId();
			} else {

				query = createNamedQuery("Replica.findByDstHostAddress", Replica.class);
				query = query.setParameter(REPLICA_DST_HOST_ADDRESS, hostAddress);

				replica = query.setMaxResults(1).getResultList();

				if (replica.size() > 0) {
					result = replica.get(0).getDstNodeId().getNodeId();
				}
			}
			return result;
		}

		public Long getObjectCount() {
			// The named count query returns a single Long.
			Query query = createNamedQuery("Replica.findObjectCount", Long.class);
			return (Long) query.getSingleResult();
		}

		public long getLastChangeTime() {
			return 0;
		}		
	  
}

/*
 * Maps between QtreeDTO and the Qtree entity and creates, reads, updates, lists and deletes
 * qtrees. Create and delete also keep each qtree listed in its Node's and Volume's qtree sets.
 * Each public operation builds a JoinPoint from a static part. If ExceptionAspect's around
 * pointcut matches, the call goes through an Advice method; otherwise it goes straight to the Body
 * method, so both paths end in the same Body. Create, update, find and delete(Qtree) run under the
 * Spring transaction aspect, through closure classes that call back into the static XBody methods.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.aspects.ExceptionAspect;
import com.seldevel.ecx.persistence.hibernate.entities.Node;
import com.seldevel.ecx.persistence.hibernate.entities.Qtree;
import com.seldevel.ecx.persistence.hibernate.entities.Volume;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.persistence.dao.QtreeDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBNotSupportedException;
import com.syncsort.dp.xsb.persistence.dao.XSBQtreeRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordUpdateException;
import com.syncsort.dp.xsb.persistence.dto.CredentialDTO;
import com.syncsort.dp.xsb.persistence.dto.NodeDTO;
import com.syncsort.dp.xsb.persistence.dto.QtreeDTO;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.orm.jpa.aspectj.JpaExceptionTranslatorAspect;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Prototype scope gives each injection its own instance. The static Body methods reach instance
 * state only through their dao argument: the autowired fields below plus inherited session helpers
 * such as currentSession, persist, merge, remove and createNamedQuery.
 */
@Scope("prototype")
@Repository
public class QtreeDAOImpl extends HibernateDaoImpl implements QtreeDAO {

    /**
     * Passed as the first message argument whenever a not-found error is logged, so the log text
     * names this DAO class.
     */
    private String      className      = QtreeDAOImpl.class.getName();

    /**
     * Its log call returns the formatted message, which then becomes the text of the thrown
     * not-found exception.
     */
    @Autowired
    private MessageProcess messageProcess;

    /**
     * Supplies the Node loaded by id when a qtree is created and when a node's qtrees are listed.
     */
    @Autowired
    private NodeDAOImpl nodeDAOImpl;

    /**
     * Supplies the Volume loaded by id when a qtree is created and when a volume's qtrees are
     * listed.
     */
    @Autowired
    private VolumeDAOImpl volumeDAOImpl;

    // Static join point descriptions used by the exception and transaction aspects
    private static JoinPoint.StaticPart createPart;
    private static JoinPoint.StaticPart createXPart;
    private static JoinPoint.StaticPart updatePart;
    private static JoinPoint.StaticPart updateXPart;
    private static JoinPoint.StaticPart readPart;
    private static JoinPoint.StaticPart deletePart;
    private static JoinPoint.StaticPart deleteQtreePart;
    private static JoinPoint.StaticPart deleteByNamePart;
    private static JoinPoint.StaticPart readByNamePart;
    private static JoinPoint.StaticPart listQtreesForNodePart;
    private static JoinPoint.StaticPart getQtreeForNodePart;
    private static JoinPoint.StaticPart listQtreesForVolumePart;
    private static JoinPoint.StaticPart getQtreeForVolumePart;
    private static JoinPoint.StaticPart listAllPart;
    private static JoinPoint.StaticPart findPart;
    private static JoinPoint.StaticPart getObjectCountPart;
    private static JoinPoint.StaticPart getLastChangeTimePart;

    static {
        // Runs once at class load, before any instance can call Factory.makeJP, which needs these
        // static parts to be set.
        initStaticParts();
    }

    /**
     * True only when an existing entity is paired with a null incoming name. A loaded qtree with
     * name "data" gives false, a loaded qtree with a null name gives true, and a null qtree gives
     * false whatever the name.
     */
    private boolean willUpdateQTreeWithNullName(QtreeDTO inDTO, Qtree qtree) {
        return (qtree!=null && inDTO.getQtreeName() == null);
    }

    /**
     * Returns the id generated for the new qtree. The join point records this object and inDTO.
     * When the around pointcut matches, createAdvice reads the DTO back from the join point's
     * arguments before running createBody.
     */
    @Override
    public final Long create(QtreeDTO inDTO) {
        JoinPoint point = Factory.makeJP(createPart, this, this, inDTO);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            return (Long) createAdvice(this, inDTO, point, ExceptionAspect.aspectOf(), (ProceedingJoinPoint) point);
        }
        return createBody(this, inDTO, point);
    }

    /**
     * Hands AnnotationTransactionAspect a CreateXClosure holding {this, inDTO} plus createXPart.
     * The aspect's around advice runs the closure, which calls createXBody, so the entity insert
     * and both owner merges happen under the transaction that advice manages.
     */
    @Transactional
    private Long createX(QtreeDTO inDTO) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[] {this, inDTO};
        return (Long) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new QtreeDAOImpl$CreateXClosure(state), createXPart);
    }

    /**
     * Same dispatch as create, with no result; both paths end in updateBody and then updateX.
     */
    @Override
    public final void update(QtreeDTO inDTO) {
        JoinPoint point = Factory.makeJP(updatePart, this, this, inDTO);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            updateAdvice(this, inDTO, point, ExceptionAspect.aspectOf(), (ProceedingJoinPoint) point);
            return;
        }
        updateBody(this, inDTO, point);
    }

    /**
     * Runs updateXBody through an UpdateXClosure inside the transaction aspect. Exceptions from
     * the body, including the null-name XSBRecordUpdateException, come back out through the
     * aspect.
     */
    @Transactional
    private void updateX(QtreeDTO inDTO) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[] {this, inDTO};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new QtreeDAOImpl$UpdateXClosure(state), updateXPart);
    }

    /**
     * Never returns null: find throws XSBQtreeRecordDoesNotExistException for an unknown id before
     * any conversion happens.
     */
    @Override
    public final QtreeDTO read(Long id) {
        JoinPoint point = Factory.makeJP(readPart, this, this, id);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            return (QtreeDTO) readAdvice(this, id, point, ExceptionAspect.aspectOf(), (ProceedingJoinPoint) point);
        }
        return readBody(this, id, point);
    }

    /**
     * Deletes by id in two steps, find and then the private delete(Qtree), and each step passes
     * separately through the transaction aspect.
     */
    @Override
    public final void delete(Long id) {
        JoinPoint point = Factory.makeJP(deletePart, this, this, id);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            deleteAdvice(this, id, point, ExceptionAspect.aspectOf(), (ProceedingJoinPoint) point);
            return;
        }
        deleteBody(this, id, point);
    }

    /**
     * Overload that takes the loaded entity; its own static part, deleteQtreePart, keeps its join
     * point apart from the public delete(Long).
     */
    @Transactional
    private void delete(Qtree qtree) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[] {this, qtree};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new QtreeDAOImpl$DeleteQtreeClosure(state), deleteQtreePart);
    }

    /**
     * Always fails: the body throws XSBNotSupportedException after reporting it to
     * ExceptionAspect.
     */
    public final void deleteByName(String name) {
        JoinPoint point = Factory.makeJP(deleteByNamePart, this, this, name);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            deleteByNameAdvice(this, name, point, ExceptionAspect.aspectOf(), (ProceedingJoinPoint) point);
            return;
        }
        deleteByNameBody(this, name, point);
    }

    /**
     * Always fails with XSBNotSupportedException, the same way deleteByName does; no lookup by
     * name is attempted.
     */
    @Override
    public final QtreeDTO readByName(String name) {
        JoinPoint point = Factory.makeJP(readByNamePart, this, this, name);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            return (QtreeDTO) readByNameAdvice(this, name, point, ExceptionAspect.aspectOf(),
                    (ProceedingJoinPoint) point);
        }
        return readByNameBody(this, name, point);
    }

    /**
     * The suppressed warning covers the cast of the Object returned on the advice path back to
     * List<QtreeDTO>.
     */
    @SuppressWarnings("unchecked")
    public final List<QtreeDTO> listQtreesForNode(Long nodeId) {
        JoinPoint point = Factory.makeJP(listQtreesForNodePart, this, this, nodeId);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            return (List<QtreeDTO>) listQtreesForNodeAdvice(this, nodeId, point, ExceptionAspect.aspectOf(),
                    (ProceedingJoinPoint) point);
        }
        return listQtreesForNodeBody(this, nodeId, point);
    }

    /**
     * Returns the first qtree matching both node id and name, or throws
     * XSBQtreeRecordDoesNotExistException when none match.
     */
    public final QtreeDTO getQtreeForNode(Long nodeId, String qtreeName) {
        JoinPoint point = Factory.makeJP(getQtreeForNodePart, this, this, nodeId, qtreeName);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            return (QtreeDTO) getQtreeForNodeAdvice(this, nodeId, qtreeName, point, ExceptionAspect.aspectOf(),
                    (ProceedingJoinPoint) point);
        }
        return getQtreeForNodeBody(this, nodeId, qtreeName, point);
    }

    /**
     * Lists through the volume's own qtree set rather than a query, mirroring listQtreesForNode.
     */
    @SuppressWarnings("unchecked")
    public final List<QtreeDTO> listQtreesForVolume(Long volumeId) {
        JoinPoint point = Factory.makeJP(listQtreesForVolumePart, this, this, volumeId);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            return (List<QtreeDTO>) listQtreesForVolumeAdvice(this, volumeId, point, ExceptionAspect.aspectOf(),
                    (ProceedingJoinPoint) point);
        }
        return listQtreesForVolumeBody(this, volumeId, point);
    }

    /**
     * Volume counterpart of getQtreeForNode, backed by the Qtree.findByVolumeIdAndQtreeName named
     * query.
     */
    public final QtreeDTO getQtreeForVolume(Long volumeId, String qtreeName) {
        JoinPoint point = Factory.makeJP(getQtreeForVolumePart, this, this, volumeId, qtreeName);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            return (QtreeDTO) getQtreeForVolumeAdvice(this, volumeId, qtreeName, point, ExceptionAspect.aspectOf(),
                    (ProceedingJoinPoint) point);
        }
        return getQtreeForVolumeBody(this, volumeId, qtreeName, point);
    }

    /**
     * Builds a new Qtree that is not yet attached to the session. exchangeFromDTO copies the
     * scalar fields, then the Volume and Node are resolved by id in the current session and set as
     * references. Id, creation time and creator id are not set here.
     */
    public final Qtree convertFromDTO(QtreeDTO inDTO) {
        Qtree outQTree = new Qtree();
        exchangeFromDTO(outQTree, inDTO);

        Volume volume = Volume.findVolume(currentSession(), inDTO.getVolumeId());
        outQTree.setVolumeId(volume);

        Node node = Node.findNode(currentSession(), inDTO.getNodeId());
        outQTree.setNodeId(node);

        return outQTree;
    }

    /**
     * The parameter shares the class name, so within this method Qtree names the argument and each
     * Qtree.getX call reads that entity. Node and Volume references are flattened to their ids and
     * are left unset in the DTO when the reference is null.
     */
    public QtreeDTO convertToDTO(Qtree Qtree) {
        QtreeDTO outDTO = new QtreeDTO();

        outDTO.setComment(Qtree.getComment());
        outDTO.setCreationTime(Qtree.getCreationTime());
        outDTO.setCreatorId(Qtree.getCreatorId());
        outDTO.setFlags(Qtree.getFlags());
        outDTO.setQtreeName(Qtree.getQtreeName());
        if (Qtree.getVolumeId() != null ) {
            outDTO.setVolumeId(Qtree.getVolumeId().getVolumeId());
        }
        if (Qtree.getNodeId() != null ) {
            outDTO.setNodeId(Qtree.getNodeId().getNodeId());
        }
        outDTO.setOwnerNodeId(Qtree.getOwnerNodeId());
        outDTO.setOwnerName(Qtree.getOwnerName());
        outDTO.setId(Qtree.getQtreeId());
        outDTO.setType(Qtree.getType());
        outDTO.setProperties(Qtree.getProperties());
        outDTO.setStatus(Qtree.getStatus());
        outDTO.setSecurityStyle(Qtree.getSecurityStyle());
        outDTO.setcTime(Qtree.getCtime());
        outDTO.setmTime(Qtree.getMtime());
        outDTO.setSize(Qtree.getSize());

        return outDTO;
    }

    /**
     * Converts every stored qtree; an empty table gives an empty list, not null.
     */
    @SuppressWarnings("unchecked")
    public final List<QtreeDTO> listAll() {
        JoinPoint point = Factory.makeJP(listAllPart, this, this);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            return (List<QtreeDTO>) listAllAdvice(this, point, ExceptionAspect.aspectOf(),
                    (ProceedingJoinPoint) point);
        }
        return listAllBody(this, point);
    }

    /**
     * Copies twelve scalar fields from the DTO as given. Id, creation time, creator id, node and
     * volume are not touched, so convertFromDTO sets the owners separately and an update cannot
     * move a qtree to another node or volume.
     */
    public void exchangeFromDTO(Qtree outQTree, QtreeDTO inDTO) {

        outQTree.setComment(inDTO.getComment());
        outQTree.setFlags(inDTO.getFlags());
        outQTree.setOwnerNodeId(inDTO.getOwnerNodeId());
        outQTree.setOwnerName(inDTO.getOwnerName());
        outQTree.setQtreeName(inDTO.getQtreeName());
        outQTree.setType(inDTO.getType());
        outQTree.setProperties(inDTO.getProperties());
        outQTree.setStatus(inDTO.getStatus());
        outQTree.setSecurityStyle(inDTO.getSecurityStyle());
        outQTree.setCtime(inDTO.getcTime());
        outQTree.setMtime(inDTO.getmTime());
        outQTree.setSize(inDTO.getSize());
    }

    /**
     * Transactional lookup by id through a FindClosure. The result is never null, because findBody
     * throws for a missing row.
     */
    @Transactional
    private Qtree find(Long id) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[] {this, id};
        return (Qtree) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new QtreeDAOImpl$FindClosure(state), findPart);
    }

    /**
     * The count comes from the Qtree.findObjectCount named query; the advice path returns it
     * boxed, and it is cast back to Long.
     */
    public Long getObjectCount() {
        JoinPoint point = Factory.makeJP(getObjectCountPart, this, this);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            return (Long) getObjectCountAdvice(this, point, ExceptionAspect.aspectOf(), (ProceedingJoinPoint) point);
        }
        return getObjectCountBody(this, point);
    }

    /**
     * Advice methods return Object, so the boxed value from getLastChangeTimeAdvice is unboxed
     * with Conversions.longValue; either path yields 0.
     */
    public long getLastChangeTime() {
        JoinPoint point = Factory.makeJP(getLastChangeTimePart, this, this);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            return Conversions.longValue(getLastChangeTimeAdvice(this, point, ExceptionAspect.aspectOf(),
                    (ProceedingJoinPoint) point));
        }
        return getLastChangeTimeBody(this, point);
    }

    /**
     * Pattern shared by every Body method: run the work, pass any exception to
     * ExceptionAspect.afterThrow and rethrow it, and call afterReturn only when
     * afterReturnPointcut matches the join point. Every throwable is routed through rethrow, so
     * checked ones can leave a method that declares none.
     */
    private static final Long createBody(QtreeDAOImpl dao, QtreeDTO inDTO, JoinPoint point) {
        try {
            Long id;
            try {
                id = dao.createX(inDTO);
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(point, e);
                throw e;
            }
            // afterReturn is skipped when createX throws, since control never reaches this check.
            if (ExceptionAspect.afterReturnPointcut(point)) {
                ExceptionAspect.aspectOf().afterReturn(point);
            }
            return id;
        } catch (Throwable undeclared) {
            // rethrow throws the same throwable object, so callers see the original exception type
            // rather than a wrapper.
            throw rethrow(undeclared);
        }
    }

    /**
     * The DTO passed on comes from pjp.getArgs()[0] rather than the inDTO parameter. pjp is the
     * join point that create built, and it is handed on so afterThrow and afterReturn see it.
     */
    private static final Object createAdvice(QtreeDAOImpl dao, QtreeDTO inDTO, JoinPoint joinPoint,
            ExceptionAspect aspectInstance, ProceedingJoinPoint pjp) {
        Object obj = createBody(dao, (QtreeDTO) pjp.getArgs()[0], pjp);
        if (obj != null && !(obj instanceof NodeDTO) && !(obj instanceof CredentialDTO)) {
            boolean isUserDTO = obj instanceof UserDTO;
        }
        return obj;
    }

    /**
     * Order matters: the Qtree is persisted and the session flushed before it is added to the
     * owners' sets, then Node and Volume are each merged. A null set on an owner is replaced by a
     * new HashSet, so a node with no qtrees yet ends up with a one-element set. The returned id is
     * read from the persisted entity.
     */
    static final Long createXBody(QtreeDAOImpl dao, QtreeDTO inDTO) {
        Qtree qtree = dao.convertFromDTO(inDTO);
        dao.persist(qtree);
        dao.flushCurrentSession();
        Node node = dao.nodeDAOImpl.find(inDTO.getNodeId());
        Set<Qtree> qtrees = node.getQtrees()!=null?node.getQtrees():new HashSet<>();
        qtrees.add(qtree);
        node.setQtrees(qtrees);
        dao.merge(node);
        Volume volume = dao.volumeDAOImpl.find(inDTO.getVolumeId());
        qtrees = volume.getQtrees()!=null?volume.getQtrees():new HashSet<>();
        qtrees.add(qtree);
        volume.setQtrees(qtrees);
        dao.merge(volume);
        return qtree.getQtreeId();
    }

    /**
     * Same reporting wrapper as createBody, around updateX, with no value to return.
     */
    private static final void updateBody(QtreeDAOImpl dao, QtreeDTO inDTO, JoinPoint point) {
        try {
            try {
                dao.updateX(inDTO);
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(point, e);
                throw e;
            }
            if (ExceptionAspect.afterReturnPointcut(point)) {
                ExceptionAspect.aspectOf().afterReturn(point);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Passes the join point's own argument to updateBody. The null obj means the void operation
     * returns null to the advice caller.
     */
    private static final Object updateAdvice(QtreeDAOImpl dao, QtreeDTO inDTO, JoinPoint joinPoint,
            ExceptionAspect aspectInstance, ProceedingJoinPoint pjp) {
        updateBody(dao, (QtreeDTO) pjp.getArgs()[0], pjp);
        Object obj = null;
        if (obj != null && !(obj instanceof NodeDTO) && !(obj instanceof CredentialDTO)) {
            boolean isUserDTO = obj instanceof UserDTO;
        }
        return obj;
    }

    /**
     * find throws for an unknown id, so the guard below only sees a loaded entity. For a DTO with
     * id 7 and a null name, the guard throws XSBRecordUpdateException before exchangeFromDTO runs,
     * leaving the entity unchanged. Otherwise its scalar fields are overwritten and it is merged.
     */
    static final void updateXBody(QtreeDAOImpl dao, QtreeDTO inDTO) {
        Qtree qtree = dao.find(inDTO.getId());

        if (dao.willUpdateQTreeWithNullName(inDTO, qtree)) {
            throw new XSBRecordUpdateException("QTree name cannot be null");
        }

        dao.exchangeFromDTO(qtree, inDTO);
        dao.merge(qtree);
    }

    /**
     * Converts the entity from find; a missing id fails inside find and is reported to afterThrow
     * here.
     */
    private static final QtreeDTO readBody(QtreeDAOImpl dao, Long id, JoinPoint point) {
        try {
            QtreeDTO dto;
            try {
                dto = dao.convertToDTO(dao.find(id));
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(point, e);
                throw e;
            }
            if (ExceptionAspect.afterReturnPointcut(point)) {
                ExceptionAspect.aspectOf().afterReturn(point);
            }
            return dto;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Reads the id back from the join point's arguments and returns the DTO as an Object for read
     * to cast.
     */
    private static final Object readAdvice(QtreeDAOImpl dao, Long id, JoinPoint joinPoint,
            ExceptionAspect aspectInstance, ProceedingJoinPoint pjp) {
        Object obj = readBody(dao, (Long) pjp.getArgs()[0], pjp);
        if (obj != null && !(obj instanceof NodeDTO) && !(obj instanceof CredentialDTO)) {
            boolean isUserDTO = obj instanceof UserDTO;
        }
        return obj;
    }

    /**
     * find runs first, so an unknown id fails with XSBQtreeRecordDoesNotExistException before any
     * unlinking or removal begins.
     */
    private static final void deleteBody(QtreeDAOImpl dao, Long id, JoinPoint point) {
        try {
            try {
                Qtree qtree = dao.find(id);
                dao.delete(qtree);
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(point, e);
                throw e;
            }
            if (ExceptionAspect.afterReturnPointcut(point)) {
                ExceptionAspect.aspectOf().afterReturn(point);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Uses the join point's id argument and returns null, because delete is void.
     */
    private static final Object deleteAdvice(QtreeDAOImpl dao, Long id, JoinPoint joinPoint,
            ExceptionAspect aspectInstance, ProceedingJoinPoint pjp) {
        deleteBody(dao, (Long) pjp.getArgs()[0], pjp);
        Object obj = null;
        if (obj != null && !(obj instanceof NodeDTO) && !(obj instanceof CredentialDTO)) {
            boolean isUserDTO = obj instanceof UserDTO;
        }
        return obj;
    }

    /**
     * Unlinks before removing: the qtree is taken out of its Node's and Volume's qtree sets, each
     * owner is merged, then the entity is removed. An owner that findNode or findVolume returns as
     * null is skipped. The qtree's own node and volume references must be non-null, since both ids
     * are read unconditionally.
     */
    static final void deleteQtreeBody(QtreeDAOImpl dao, Qtree qtree) {
        Node node = Node.findNode(dao.currentSession(), qtree.getNodeId().getNodeId());
        if (node!=null) {
            node.getQtrees().remove(qtree);
            dao.merge(node);
        }
        Volume volume = Volume.findVolume(dao.currentSession(), qtree.getVolumeId().getVolumeId());
        if (volume!=null) {
            volume.getQtrees().remove(qtree);
            dao.merge(volume);
        }
        dao.remove(qtree);
    }

    /**
     * The throw sits inside the inner try so that the unsupported call is still reported to
     * ExceptionAspect.afterThrow; afterReturn is never reached.
     */
    private static final void deleteByNameBody(QtreeDAOImpl dao, String name, JoinPoint point) {
        try {
            try {
                throw new XSBNotSupportedException();
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(point, e);
                throw e;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static final Object deleteByNameAdvice(QtreeDAOImpl dao, String name, JoinPoint joinPoint,
            ExceptionAspect aspectInstance, ProceedingJoinPoint pjp) {
        deleteByNameBody(dao, (String) pjp.getArgs()[0], pjp);
        Object obj = null;
        if (obj != null && !(obj instanceof NodeDTO) && !(obj instanceof CredentialDTO)) {
            boolean isUserDTO = obj instanceof UserDTO;
        }
        return obj;
    }

    /**
     * Declares a QtreeDTO result but can only throw; the outer catch passes
     * XSBNotSupportedException through rethrow unchanged.
     */
    private static final QtreeDTO readByNameBody(QtreeDAOImpl dao, String name, JoinPoint point) {
        try {
            try {
                throw new XSBNotSupportedException();
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(point, e);
                throw e;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Never returns normally, as readByNameBody always throws.
     */
    private static final Object readByNameAdvice(QtreeDAOImpl dao, String name, JoinPoint joinPoint,
            ExceptionAspect aspectInstance, ProceedingJoinPoint pjp) {
        Object obj = readByNameBody(dao, (String) pjp.getArgs()[0], pjp);
        if (obj != null && !(obj instanceof NodeDTO) && !(obj instanceof CredentialDTO)) {
            boolean isUserDTO = obj instanceof UserDTO;
        }
        return obj;
    }

    /**
     * Reads the node's mapped qtree set instead of running a query, so list order follows the
     * set's iteration order. A null set gives an empty list, while nodeDAOImpl.find decides what
     * happens for an unknown node id.
     */
    private static final List<QtreeDTO> listQtreesForNodeBody(QtreeDAOImpl dao, Long nodeId, JoinPoint point) {
        try {
            List<QtreeDTO> qtreeDTOs;
            try {
                Node node = dao.nodeDAOImpl.find(nodeId);
                Set<Qtree> qtrees = node.getQtrees();
                qtreeDTOs = new ArrayList<>();
                if (qtrees!=null) {
                    for (Qtree qtree :qtrees) {
                        qtreeDTOs.add(dao.convertToDTO(qtree));
                    }
                }
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(point, e);
                throw e;
            }
            if (ExceptionAspect.afterReturnPointcut(point)) {
                ExceptionAspect.aspectOf().afterReturn(point);
            }
            return qtreeDTOs;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * The node id comes from the join point's first argument rather than the nodeId parameter.
     */
    private static final Object listQtreesForNodeAdvice(QtreeDAOImpl dao, Long nodeId, JoinPoint joinPoint,
            ExceptionAspect aspectInstance, ProceedingJoinPoint pjp) {
        Object obj = listQtreesForNodeBody(dao, (Long) pjp.getArgs()[0], pjp);
        if (obj != null && !(obj instanceof NodeDTO) && !(obj instanceof CredentialDTO)) {
            boolean isUserDTO = obj instanceof UserDTO;
        }
        return obj;
    }

    /**
     * Each JPA call has its own try, so a RuntimeException first reaches Spring's
     * JpaExceptionTranslatorAspect after-throwing advice and is then rethrown as the same object.
     * The outer catch then reports it to ExceptionAspect as well.
     */
    private static final QtreeDTO getQtreeForNodeBody(QtreeDAOImpl dao, Long nodeId, String qtreeName,
            JoinPoint point) {
        try {
            QtreeDTO dto;
            try {
                // The named query must declare both nodeId and qtreeName parameters, or
                // setParameter fails with a runtime exception.
                TypedQuery<Qtree> qry = dao.createNamedQuery("Qtree.findByNodeIdAndQtreeName", Qtree.class);
                TypedQuery<Qtree> qryWithNode;
                try {
                    qryWithNode = qry.setParameter("nodeId", nodeId);
                } catch (RuntimeException e) {
                    JpaExceptionTranslatorAspect.aspectOf()
                            .ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
                    throw e;
                }
                TypedQuery<Qtree> qryWithName;
                try {
                    qryWithName = qryWithNode.setParameter("qtreeName", qtreeName);
                } catch (RuntimeException e) {
                    JpaExceptionTranslatorAspect.aspectOf()
                            .ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
                    throw e;
                }
                List<Qtree> qtrees;
                try {
                    qtrees = qryWithName.getResultList();
                } catch (RuntimeException e) {
                    JpaExceptionTranslatorAspect.aspectOf()
                            .ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
                    throw e;
                }
                // Only the first row is used: if two qtrees on the node share the name, the second
                // is ignored, and which comes first depends on the query.
                if (qtrees.isEmpty()) {
                    String message = dao.messageProcess.log(2,
                            LogMessages.JPADAO_QTREE_NOT_EXIST_FOR_NODE_ID_AND_QTREE_NAME.name(),
                            new Object[] {dao.className, nodeId, qtreeName});
                    throw new XSBQtreeRecordDoesNotExistException(message);
                }
                dto = dao.convertToDTO(qtrees.get(0));
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(point, e);
                throw e;
            }
            if (ExceptionAspect.afterReturnPointcut(point)) {
                ExceptionAspect.aspectOf().afterReturn(point);
            }
            return dto;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Takes both the node id and the name from the join point's arguments, in declared order.
     */
    private static final Object getQtreeForNodeAdvice(QtreeDAOImpl dao, Long nodeId, String qtreeName,
            JoinPoint joinPoint, ExceptionAspect aspectInstance, ProceedingJoinPoint pjp) {
        Object[] args = pjp.getArgs();
        Object obj = getQtreeForNodeBody(dao, (Long) args[0], (String) args[1], pjp);
        if (obj != null && !(obj instanceof NodeDTO) && !(obj instanceof CredentialDTO)) {
            boolean isUserDTO = obj instanceof UserDTO;
        }
        return obj;
    }

    /**
     * Volume counterpart of listQtreesForNodeBody, with the same null-set handling and set-ordered
     * result.
     */
    private static final List<QtreeDTO> listQtreesForVolumeBody(QtreeDAOImpl dao, Long volumeId, JoinPoint point) {
        try {
            List<QtreeDTO> qtreeDTOs;
            try {
                Volume volume = dao.volumeDAOImpl.find(volumeId);
                Set<Qtree> qtrees = volume.getQtrees();
                qtreeDTOs = new ArrayList<>();
                if (qtrees!=null) {
                    for (Qtree qtree :qtrees) {
                        qtreeDTOs.add(dao.convertToDTO(qtree));
                    }
                }
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(point, e);
                throw e;
            }
            if (ExceptionAspect.afterReturnPointcut(point)) {
                ExceptionAspect.aspectOf().afterReturn(point);
            }
            return qtreeDTOs;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static final Object listQtreesForVolumeAdvice(QtreeDAOImpl dao, Long volumeId, JoinPoint joinPoint,
            ExceptionAspect aspectInstance, ProceedingJoinPoint pjp) {
        Object obj = listQtreesForVolumeBody(dao, (Long) pjp.getArgs()[0], pjp);
        if (obj != null && !(obj instanceof NodeDTO) && !(obj instanceof CredentialDTO)) {
            boolean isUserDTO = obj instanceof UserDTO;
        }
        return obj;
    }

    /**
     * Same structure as getQtreeForNodeBody, binding volumeId instead of nodeId.
     */
    private static final QtreeDTO getQtreeForVolumeBody(QtreeDAOImpl dao, Long volumeId, String qtreeName,
            JoinPoint point) {
        try {
            QtreeDTO dto;
            try {
                TypedQuery<Qtree> qry = dao.createNamedQuery("Qtree.findByVolumeIdAndQtreeName", Qtree.class);
                TypedQuery<Qtree> qryWithVolume;
                try {
                    qryWithVolume = qry.setParameter("volumeId", volumeId);
                } catch (RuntimeException e) {
                    JpaExceptionTranslatorAspect.aspectOf()
                            .ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
                    throw e;
                }
                TypedQuery<Qtree> qryWithName;
                try {
                    qryWithName = qryWithVolume.setParameter("qtreeName", qtreeName);
                } catch (RuntimeException e) {
                    JpaExceptionTranslatorAspect.aspectOf()
                            .ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
                    throw e;
                }
                List<Qtree> qtrees;
                try {
                    qtrees = qryWithName.getResultList();
                } catch (RuntimeException e) {
                    JpaExceptionTranslatorAspect.aspectOf()
                            .ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
                    throw e;
                }
                // An empty result throws XSBQtreeRecordDoesNotExistException with a
                // volume-specific message; otherwise the first match is converted.
                if (qtrees.isEmpty()) {
                    String message = dao.messageProcess.log(2,
                            LogMessages.JPADAO_QTREE_NOT_EXIST_FOR_VOLUME_ID_AND_QTREE_NAME.name(),
                            new Object[] {dao.className, volumeId, qtreeName});
                    throw new XSBQtreeRecordDoesNotExistException(message);
                }
                dto = dao.convertToDTO(qtrees.get(0));
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(point, e);
                throw e;
            }
            if (ExceptionAspect.afterReturnPointcut(point)) {
                ExceptionAspect.aspectOf().afterReturn(point);
            }
            return dto;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static final Object getQtreeForVolumeAdvice(QtreeDAOImpl dao, Long volumeId, String qtreeName,
            JoinPoint joinPoint, ExceptionAspect aspectInstance, ProceedingJoinPoint pjp) {
        Object[] args = pjp.getArgs();
        Object obj = getQtreeForVolumeBody(dao, (Long) args[0], (String) args[1], pjp);
        if (obj != null && !(obj instanceof NodeDTO) && !(obj instanceof CredentialDTO)) {
            boolean isUserDTO = obj instanceof UserDTO;
        }
        return obj;
    }

    /**
     * Loads every qtree through Qtree.findAllQtrees on the current session. The isEmpty test only
     * skips the loop, so when there are no qtrees the empty list built above is still returned.
     */
    private static final List<QtreeDTO> listAllBody(QtreeDAOImpl dao, JoinPoint point) {
        try {
            List<QtreeDTO> qtreeDTOs;
            try {
                qtreeDTOs = new ArrayList<>();
                List <Qtree> qtrees = Qtree.findAllQtrees(dao.currentSession());
                if (!qtrees.isEmpty()) {
                    for (Qtree qtree: qtrees) {
                        qtreeDTOs.add(dao.convertToDTO(qtree));
                    }
                }
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(point, e);
                throw e;
            }
            if (ExceptionAspect.afterReturnPointcut(point)) {
                ExceptionAspect.aspectOf().afterReturn(point);
            }
            return qtreeDTOs;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Goes straight to listAllBody with pjp, the join point listAll built, so afterReturn sees
     * that join point.
     */
    private static final Object listAllAdvice(QtreeDAOImpl dao, JoinPoint joinPoint,
            ExceptionAspect aspectInstance, ProceedingJoinPoint pjp) {
        pjp.getArgs();
        Object obj = listAllBody(dao, pjp);
        if (obj != null && !(obj instanceof NodeDTO) && !(obj instanceof CredentialDTO)) {
            boolean isUserDTO = obj instanceof UserDTO;
        }
        return obj;
    }

    /**
     * Loads the entity through Qtree.findQtree on the current session. A null result is logged
     * through messageProcess and turned into XSBQtreeRecordDoesNotExistException, so callers of
     * find never receive null.
     */
    static final Qtree findBody(QtreeDAOImpl dao, Long id) {
        Qtree qtree = Qtree.findQtree(dao.currentSession(), id);

        if (qtree == null) {
            String message = dao.messageProcess.log(5, LogMessages.JPADAO_QTREE_NOT_EXIST_FOR_ID.name(),
                    new Object[] {dao.className, id});
            throw new XSBQtreeRecordDoesNotExistException(message);
        }

        return qtree;
    }

    /**
     * Runs the Qtree.findObjectCount named query typed to Long and unboxes its single result.
     * getSingleResult throws when no row or several rows come back, and that exception passes
     * through the translator aspect and then afterThrow.
     */
    private static final Long getObjectCountBody(QtreeDAOImpl dao, JoinPoint point) {
        try {
            Long objectCount;
            try {
                Query qry = dao.createNamedQuery("Qtree.findObjectCount", Long.class);
                Object singleResult;
                try {
                    singleResult = qry.getSingleResult();
                } catch (RuntimeException e) {
                    JpaExceptionTranslatorAspect.aspectOf()
                            .ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
                    throw e;
                }
                long count = (Long) singleResult;
                objectCount = count;
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(point, e);
                throw e;
            }
            if (ExceptionAspect.afterReturnPointcut(point)) {
                ExceptionAspect.aspectOf().afterReturn(point);
            }
            return objectCount;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Returns the boxed Long count as Object for getObjectCount to cast back.
     */
    private static final Object getObjectCountAdvice(QtreeDAOImpl dao, JoinPoint joinPoint,
            ExceptionAspect aspectInstance, ProceedingJoinPoint pjp) {
        pjp.getArgs();
        Object obj = getObjectCountBody(dao, pjp);
        if (obj != null && !(obj instanceof NodeDTO) && !(obj instanceof CredentialDTO)) {
            boolean isUserDTO = obj instanceof UserDTO;
        }
        return obj;
    }

    /**
     * Nothing here can fail, so unlike the other bodies it has no afterThrow wrapper. It always
     * returns 0 and still fires afterReturn when the pointcut matches.
     */
    private static final long getLastChangeTimeBody(QtreeDAOImpl dao, JoinPoint point) {
        long lastChangeTime = 0 ;
        if (ExceptionAspect.afterReturnPointcut(point)) {
            ExceptionAspect.aspectOf().afterReturn(point);
        }
        return lastChangeTime;
    }

    /**
     * Boxes the long with Conversions.longObject, because advice methods return Object.
     */
    private static final Object getLastChangeTimeAdvice(QtreeDAOImpl dao, JoinPoint joinPoint,
            ExceptionAspect aspectInstance, ProceedingJoinPoint pjp) {
        pjp.getArgs();
        Object obj = Conversions.longObject(getLastChangeTimeBody(dao, pjp));
        if (obj != null && !(obj instanceof NodeDTO) && !(obj instanceof CredentialDTO)) {
            boolean isUserDTO = obj instanceof UserDTO;
        }
        return obj;
    }

    /**
     * Creates one method-execution static part per advised method, described by modifiers, name,
     * declaring type, parameter types and names, and return type. The order of assignments does
     * not matter as long as all of them run before the first call. The modifier strings and
     * trailing numbers are descriptive data stored in each part.
     */
    private static void initStaticParts() {
        Factory factory = new Factory("QtreeDAOImpl.java", QtreeDAOImpl.class);
        createPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("11", "create", "com.seldevel.ecx.persistence.hibernate.dao.QtreeDAOImpl",
                "com.syncsort.dp.xsb.persistence.dto.QtreeDTO", "inDTO", "", "java.lang.Long"), 70);
        createXPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "createX", "com.seldevel.ecx.persistence.hibernate.dao.QtreeDAOImpl",
                "com.syncsort.dp.xsb.persistence.dto.QtreeDTO", "inDTO", "", "java.lang.Long"), 83);
        getQtreeForNodePart = factory.makeSJP("method-execution",
                factory.makeMethodSig("11", "getQtreeForNode",
                "com.seldevel.ecx.persistence.hibernate.dao.QtreeDAOImpl", "java.lang.Long:java.lang.String",
                "nodeId:qtreeName", "", "com.syncsort.dp.xsb.persistence.dto.QtreeDTO"), 225);
        listQtreesForVolumePart = factory.makeSJP("method-execution",
                factory.makeMethodSig("11", "listQtreesForVolume",
                "com.seldevel.ecx.persistence.hibernate.dao.QtreeDAOImpl", "java.lang.Long", "volumeId", "",
                "java.util.List"), 240);
        getQtreeForVolumePart = factory.makeSJP("method-execution",
                factory.makeMethodSig("11", "getQtreeForVolume",
                "com.seldevel.ecx.persistence.hibernate.dao.QtreeDAOImpl", "java.lang.Long:java.lang.String",
                "volumeId:qtreeName", "", "com.syncsort.dp.xsb.persistence.dto.QtreeDTO"), 253);
        listAllPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("11", "listAll", "com.seldevel.ecx.persistence.hibernate.dao.QtreeDAOImpl", "",
                "", "", "java.util.List"), 324);
        findPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "find", "com.seldevel.ecx.persistence.hibernate.dao.QtreeDAOImpl",
                "java.lang.Long", "id", "", "com.seldevel.ecx.persistence.hibernate.entities.Qtree"), 373);
        getObjectCountPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getObjectCount", "com.seldevel.ecx.persistence.hibernate.dao.QtreeDAOImpl",
                "", "", "", "java.lang.Long"), 385);
        getLastChangeTimePart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getLastChangeTime",
                "com.seldevel.ecx.persistence.hibernate.dao.QtreeDAOImpl", "", "", "", "long"), 392);
        updatePart = factory.makeSJP("method-execution",
                factory.makeMethodSig("11", "update", "com.seldevel.ecx.persistence.hibernate.dao.QtreeDAOImpl",
                "com.syncsort.dp.xsb.persistence.dto.QtreeDTO", "inDTO", "", "void"), 113);
        updateXPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "updateX", "com.seldevel.ecx.persistence.hibernate.dao.QtreeDAOImpl",
                "com.syncsort.dp.xsb.persistence.dto.QtreeDTO", "inDTO", "", "void"), 126);
        readPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("11", "read", "com.seldevel.ecx.persistence.hibernate.dao.QtreeDAOImpl",
                "java.lang.Long", "id", "", "com.syncsort.dp.xsb.persistence.dto.QtreeDTO"), 151);
        deletePart = factory.makeSJP("method-execution",
                factory.makeMethodSig("11", "delete", "com.seldevel.ecx.persistence.hibernate.dao.QtreeDAOImpl",
                "java.lang.Long", "id", "", "void"), 164);
        // Same name as deletePart but with a Qtree parameter, so aspects can tell the two delete
        // overloads apart by signature.
        deleteQtreePart = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "delete", "com.seldevel.ecx.persistence.hibernate.dao.QtreeDAOImpl",
                "com.seldevel.ecx.persistence.hibernate.entities.Qtree", "qtree", "", "void"), 177);
        deleteByNamePart = factory.makeSJP("method-execution",
                factory.makeMethodSig("11", "deleteByName", "com.seldevel.ecx.persistence.hibernate.dao.QtreeDAOImpl",
                "java.lang.String", "name", "", "void"), 197);
        readByNamePart = factory.makeSJP("method-execution",
                factory.makeMethodSig("11", "readByName", "com.seldevel.ecx.persistence.hibernate.dao.QtreeDAOImpl",
                "java.lang.String", "name", "", "com.syncsort.dp.xsb.persistence.dto.QtreeDTO"), 207);
        listQtreesForNodePart = factory.makeSJP("method-execution",
                factory.makeMethodSig("11", "listQtreesForNode",
                "com.seldevel.ecx.persistence.hibernate.dao.QtreeDAOImpl", "java.lang.Long", "nodeId", "",
                "java.util.List"), 212);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so this cast checks nothing and the original throwable, checked or not, is
        // thrown as is. The RuntimeException return type only lets callers write throw rethrow(e),
        // so Java's flow analysis sees the catch block end.
        throw (T) thrown;
    }

}

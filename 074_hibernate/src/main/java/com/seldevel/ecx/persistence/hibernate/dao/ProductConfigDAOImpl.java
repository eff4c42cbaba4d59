/*
 * Stores product configuration records through Hibernate and converts them to and from
 * ProductConfigDTO objects, with the AspectJ exception and transaction advice written out as
 * ordinary Java calls. Each public operation builds a runtime join point from a static part that
 * the static initializer sets up once. Depending on ExceptionAspect.aroundPointcut, it then goes
 * through an Advised helper or calls its Body helper directly. Body helpers report failures to
 * ExceptionAspect.afterThrow and successes to afterReturn, then rethrow the original throwable
 * through sneakyThrow. Database work runs in private @Transactional methods whose bodies execute
 * inside AnnotationTransactionAspect through small AroundClosure classes, while listAll and
 * listByType put the transaction outside the exception handling. The global configuration is the
 * record of type GLOBAL, read and saved through the same list, create and update paths.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.aspects.ExceptionAspect;
import com.seldevel.ecx.persistence.hibernate.entities.Productconfig;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.persistence.dao.ProductConfigDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBNotSupportedException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.CredentialDTO;
import com.syncsort.dp.xsb.persistence.dto.GlobalConfigDTO;
import com.syncsort.dp.xsb.persistence.dto.NodeDTO;
import com.syncsort.dp.xsb.persistence.dto.ProductConfigDTO;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.TypedQuery;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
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
 * this class is not expected to be thread safe, in the sense, it is not
 * expected multiple threads share the same instance of it.
 */
@Scope("prototype")
@Repository
public class ProductConfigDAOImpl extends HibernateDaoImpl implements
		ProductConfigDAO {

	/**
	 * Passed as the first argument of the not-found message built in findBody.
	 */
	private static String className = ProductConfigDAOImpl.class.getName();
	
	/**
	 * Read only by findBody, to build the message for a missing record. Spring injects it, so an
	 * instance made with new would hit a null field on that path.
	 */
	@Autowired
    private MessageProcess messageProcess;

	/**
	 * Please see {@link ProductConfigDAO#create}
	 * 
	 */
	@Override
	public final Long create(ProductConfigDTO inDTO)  {
		// Binds this call's argument into a runtime join point, and the same object goes to the
		// pointcut check, the advised path and the body, so every notification describes this
		// create call.
		JoinPoint point = Factory.makeJP(createJoinPoint, this, this, inDTO);
		// Both branches end in createBody, so the stored record is the same whichever path is
		// taken; only the route through the exception aspect differs.
		if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
			return (Long) createAdvised(this, inDTO, point, ExceptionAspect.aspectOf(), (ProceedingJoinPoint) point);
		}
		return createBody(this, inDTO, point);
	}
	
	/**
	 * The transaction covers both persist and flush, so they run inside one transaction.
	 */
	@Transactional
	private Long createX(ProductConfigDTO inDTO)
	{
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// The around advice gets this as its first argument and a closure holding this and the
		// DTO; when the aspect proceeds, the closure runs createXBody and its Long comes back here
		// as an Object.
		return (Long) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
				new CreateXClosure(new Object[] { this, inDTO }), createXJoinPoint);
	}

	static final Long createXBody( final ProductConfigDAOImpl dao, ProductConfigDTO inDTO)
	{

		Long toReturn;
		// Starts from a new entity, so the DTO's id and creation time are not carried into the
		// stored record.
		Productconfig productConfig = dao.convertFromDTO(inDTO);
		dao.persist(productConfig);
		// Flushing issues the pending insert while still inside createX's transaction, so insert
		// errors surface here rather than later at commit.
		dao.flushCurrentSession();
		// The new record's id is returned but not written back into inDTO, so callers must use
		// this return value.
		toReturn = productConfig.getProductConfigId();

		return toReturn;
	};
	
	
	
	/**
	 * Please see {@link ProductConfigDAO#update}
	 * 
	 */
	@Override
	public final void update(ProductConfigDTO inDTO)  {
		JoinPoint point = Factory.makeJP(updateJoinPoint, this, this, inDTO);
		if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
			updateAdvised(this, inDTO, point, ExceptionAspect.aspectOf(), (ProceedingJoinPoint) point);
			// Returning here keeps the update from running a second time through updateBody below.
			return;
		}
		updateBody(this, inDTO, point);
	}
	
	/**
	 * Gives the lookup, the field copy and the merge one shared transaction.
	 */
	@Transactional
	private void updateX(ProductConfigDTO inDTO)
	{
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
				new UpdateXClosure(new Object[] { this, inDTO }), updateXJoinPoint);
	}
	
	static final void updateXBody(final ProductConfigDAOImpl dao,ProductConfigDTO inDTO)
	{
		// Throws XSBRecordDoesNotExistException when no row has this id, so an update never
		// creates a record.
		Productconfig productConfig = dao.find(inDTO.getId());
		// Overwrites comment, creator, flags, name, type and properties on the loaded entity; its
		// id and creation time keep their stored values. Null fields on the DTO are copied as
		// null.
		dao.exchangeFromDTO(productConfig, inDTO);
		// Merges the changed entity into the session so the new values are written as part of
		// updateX's transaction.
		dao.merge(productConfig);
	};
	

	/**
	 * Please see {@link ProductConfigDAO#read}
	 * 
	 */
	@Override
	public final ProductConfigDTO read(Long id) {
		JoinPoint point = Factory.makeJP(readJoinPoint, this, this, id);
		if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
			return (ProductConfigDTO) readAdvised(this, id, point, ExceptionAspect.aspectOf(),
					(ProceedingJoinPoint) point);
		}
		// Only reached when the around pointcut does not match; readBody does the lookup and
		// conversion on both paths.
		return readBody(this, id, point);
	}

	/**
	 * Please see {@link ProductConfigDAO#delete}
	 * 
	 */
	@Override
	public final void delete(Long id)  {
		JoinPoint point = Factory.makeJP(deleteJoinPoint, this, this, id);
		if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
			deleteAdvised(this, id, point, ExceptionAspect.aspectOf(), (ProceedingJoinPoint) point);
			return;
		}
		// Direct path when the exception aspect's around pointcut does not match.
		deleteBody(this, id, point);
	}

	/**
	 * Please see {@link ProductConfigDAO#deleteByName}
	 * 
	 */
	public final void deleteByName(String name) {
		JoinPoint point = Factory.makeJP(deleteByNameJoinPoint, this, this, name);
		if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
			deleteByNameAdvised(this, name, point, ExceptionAspect.aspectOf(), (ProceedingJoinPoint) point);
			return;
		}
		// deleteByNameBody throws on every call, so neither path returns normally.
		deleteByNameBody(this, name, point);
	}
	
	/**
	 * Removal runs inside its own pass through the transaction aspect, separate from the find that
	 * loaded the entity.
	 */
	@Transactional
	private void deleteProductConfig(Productconfig productConfig) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
				new DeleteProductConfigClosure(new Object[] { this, productConfig }), deleteProductConfigJoinPoint);
	}
	
	static final void deleteProductConfigBody(final ProductConfigDAOImpl dao, Productconfig productConfig) {
		// Removes the entity that deleteBody loaded through an earlier, separate find call.
		dao.remove(productConfig);
	}

	/**
	 * Please see {@link ProductConfigDAO#readByName}
	 * 
	 */
	@Override
	public final ProductConfigDTO readByName(String name) {
		JoinPoint point = Factory.makeJP(readByNameJoinPoint, this, this, name);
		if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
			return (ProductConfigDTO) readByNameAdvised(this, name, point, ExceptionAspect.aspectOf(),
					(ProceedingJoinPoint) point);
		}
		// Like deleteByName, both paths end in an XSBNotSupportedException.
		return readByNameBody(this, name, point);
	}

	/**
	 * This method copies the data from the given DTO object to a Domain entity.
	 * Note that the 'id' and 'version' data attributes are NOT copied from DTO
	 * to Domain entity
	 * 
	 * @param inDTO
	 *            Source DTO object
	 * @return instance of the domain object containing the copied data
	 */
	public final Productconfig convertFromDTO(ProductConfigDTO inDTO) {

		// Leaves the creation time unset as well, because exchangeFromDTO does not copy it.
		Productconfig outObj = new Productconfig();

		exchangeFromDTO(outObj, inDTO);

		return outObj;
	}

	

	/**
	 * This method converts the data from domain object to the DTO object
	 * 
	 * @param inObj
	 *            Source Domain entity object
	 * @return instance of the DTO object
	 */
	public static ProductConfigDTO convertToDTO(Productconfig inObj) {

		ProductConfigDTO outObj = new ProductConfigDTO();

		// Copies every field exchangeFromDTO writes plus the id and creation time, so a read
		// followed by an update keeps those two from the stored row.
		outObj.setId(inObj.getProductConfigId());
		outObj.setComment(inObj.getComment());
		outObj.setCreationTime(inObj.getCreationTime());
		outObj.setCreatorId(inObj.getCreatorId());
		outObj.setFlags(inObj.getFlags());
		// The entity's productConfigName becomes the DTO's name, and its properties become
		// cfgProps two lines below.
		outObj.setName(inObj.getProductConfigName());
		outObj.setType(inObj.getType());
		outObj.setCfgProps(inObj.getProperties());

		return outObj;
	}

	/**
	 * This method copies the data from the given DTO object to a Domain entity
	 * 
	 * @param outObj
	 *            Target Domain entity object
	 * @param inDTO
	 *            Source DTO object
	 */
	public static void exchangeFromDTO(Productconfig outObj,
			ProductConfigDTO inDTO) {

		// These six fields are the full set that create and update can change; the caller decides
		// whether outObj is a new or a loaded entity.
		outObj.setComment(inDTO.getComment());
		outObj.setCreatorId(inDTO.getCreatorId());
		outObj.setFlags(inDTO.getFlags());
		outObj.setProductConfigName(inDTO.getName());
		outObj.setType(inDTO.getType());
		outObj.setProperties(inDTO.getCfgProps());
	}

	/**
	 * This method lists all ProductConfigs
	 * 
	 * @return List of DTO objects
	 */
	@Transactional
	public final List<ProductConfigDTO> listAll() {
		// The join point is created before the transaction opens and travels in the closure's
		// state, so here the exception aspect runs inside the transaction, the reverse of create
		// and update.
		JoinPoint point = Factory.makeJP(listAllJoinPoint, this, this);
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// The aspect returns Object; on success it is the ArrayList built by listAllBody, cast to
		// a raw List.
		return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
				new ListAllClosure(new Object[] { this, point }), listAllJoinPoint);
	}
	
	/**
	 * Called from ListAllClosure once the transaction is open; chooses the advised or direct path
	 * the same way the public methods do.
	 */
	static final List listAllDispatch(final ProductConfigDAOImpl dao, JoinPoint thisJoinPoint) {
		if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) thisJoinPoint)) {
			return (List) listAllAdvised(dao, thisJoinPoint, ExceptionAspect.aspectOf(),
					(ProceedingJoinPoint) thisJoinPoint);
		}
		return listAllBody(dao, thisJoinPoint);
	}
	
	/*
	 * Utility method to find the required Productconfig 
	 * for the given id
	 */
	@Transactional
	private Productconfig find(Long id) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// FindClosure carries this and the id, and findBody's entity comes back from the aspect as
		// an Object.
		return (Productconfig) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
				new FindClosure(new Object[] { this, id }), findJoinPoint);
	}

	/**
	 * Shared by read, update and delete, so all three report an unknown id in the same way.
	 */
	static final Productconfig findBody(final ProductConfigDAOImpl dao, Long id) {
		// Looks the row up by primary key in the current Hibernate session.
		Productconfig productConfig = Productconfig.findProductconfig(
				dao.currentSession(), id);

		// An absent row becomes an exception rather than a null return.
		if (productConfig == null) {

			// The returned text becomes the exception message; the arguments for the
			// JPADAO_PRODUCTCONFIG_NOT_EXIST_FOR_ID entry are this class name and the missing id.
			String message = dao.messageProcess.log(5,
							LogMessages.JPADAO_PRODUCTCONFIG_NOT_EXIST_FOR_ID.name(),
							new Object[] { className, id });

			throw new XSBRecordDoesNotExistException(message);
		}

		return productConfig;
	}
	
	/**
	 * Please see {@link ProductConfigDAO#listByType(String)}
	 * 
	 */
	@Transactional
	public List<ProductConfigDTO> listByType(String type)
	{
		// The join point is built outside the transaction and passed along in state[2], as in
		// listAll.
		JoinPoint point = Factory.makeJP(listByTypeJoinPoint, this, this, type);
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
				new ListByTypeClosure(new Object[] { this, type, point }), listByTypeJoinPoint);
	}
	
	/**
	 * Runs inside the transaction opened by listByType; routing matches listAllDispatch.
	 */
	static final List listByTypeDispatch(final ProductConfigDAOImpl dao, String type, JoinPoint thisJoinPoint) {
		if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) thisJoinPoint)) {
			return (List) listByTypeAdvised(dao, type, thisJoinPoint, ExceptionAspect.aspectOf(),
					(ProceedingJoinPoint) thisJoinPoint);
		}
		return listByTypeBody(dao, type, thisJoinPoint);
	}
	

	/**
	 * Please see {@link ProductConfigDAO#getGlobalConfig()}
	 * 
	 */
	public GlobalConfigDTO getGlobalConfig() {
		JoinPoint point = Factory.makeJP(getGlobalConfigJoinPoint, this, this);
		if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
			return (GlobalConfigDTO) getGlobalConfigAdvised(this, point, ExceptionAspect.aspectOf(),
					(ProceedingJoinPoint) point);
		}
		// Direct path; getGlobalConfigBody calls the public listByType, which brings its own
		// transaction and join point.
		return getGlobalConfigBody(this, point);
	}
	
	/**
	 * Please see {@link ProductConfigDAO#updateGlobalConfig(GlobalConfigDTO)}
	 * 
	 */
	public void updateGlobalConfig( GlobalConfigDTO globalConfigDTO ) {
		JoinPoint point = Factory.makeJP(updateGlobalConfigJoinPoint, this, this, globalConfigDTO);
		if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
			updateGlobalConfigAdvised(this, globalConfigDTO, point, ExceptionAspect.aspectOf(),
					(ProceedingJoinPoint) point);
			return;
		}
		// updateGlobalConfigBody picks create or update from the DTO's id.
		updateGlobalConfigBody( this, globalConfigDTO, point );
	}


	/**
	 * Please see {@link ProductConfigDAO#getLastChangeTime()}
	 * 
	 */
	public long getLastChangeTime() {
		JoinPoint point = Factory.makeJP(getLastChangeTimeJoinPoint, this, this);
		if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
			// The advised path hands back a boxed Long, which Conversions.longValue unboxes to the
			// primitive this method returns.
			return Conversions.longValue(getLastChangeTimeAdvised(this, point, ExceptionAspect.aspectOf(),
					(ProceedingJoinPoint) point));
		}
		return getLastChangeTimeBody(this, point);
	}
	

	// !!
	//  Aspectj magic follows!
    // !!
	private static JoinPoint.StaticPart createJoinPoint;
    /**
     * Static parts for each intercepted method; initJoinPoints fills them during class
     * initialization, so they are set before any instance can pass them to makeJP or the
     * transaction aspect.
     */
    private static JoinPoint.StaticPart createXJoinPoint;
    private static JoinPoint.StaticPart updateJoinPoint;
    private static JoinPoint.StaticPart updateXJoinPoint;
    private static JoinPoint.StaticPart deleteProductConfigJoinPoint;
    private static JoinPoint.StaticPart findJoinPoint;
    private static JoinPoint.StaticPart deleteJoinPoint;
    private static JoinPoint.StaticPart deleteByNameJoinPoint;
    private static JoinPoint.StaticPart readJoinPoint;
    private static JoinPoint.StaticPart readByNameJoinPoint;
    private static JoinPoint.StaticPart listAllJoinPoint;
    private static JoinPoint.StaticPart listByTypeJoinPoint;
    private static JoinPoint.StaticPart getGlobalConfigJoinPoint;
    private static JoinPoint.StaticPart updateGlobalConfigJoinPoint;
    private static JoinPoint.StaticPart getLastChangeTimeJoinPoint;
    
    static {
        // Class initialization runs this once, before the first method call on the class.
        initJoinPoints();
    }

	/**
	 * Any Exception from createX is reported to afterThrow with this join point before it is
	 * rethrown; afterReturn runs only on success and only when its pointcut matches. Errors skip
	 * both hooks and go straight to the outer catch.
	 */
	private static final Long createBody(final ProductConfigDAOImpl dao, final ProductConfigDTO inDTO, JoinPoint thisJoinPoint) {
		try {
			Long ret;
			try {
				ret = dao.createX(inDTO);
			} catch (Exception exc) {
				ExceptionAspect.aspectOf().afterThrow(thisJoinPoint, exc);
				// Rethrows the same exception object, so callers see its original type once the
				// aspect has been told.
				throw exc;
			}
			if (ExceptionAspect.afterReturnPointcut(thisJoinPoint)) {
				ExceptionAspect.aspectOf().afterReturn(thisJoinPoint);
			}
			return ret;
		} catch (Throwable ex) {
			// The throw keyword only tells the compiler the method ends; sneakyThrow itself throws
			// the throwable unchanged, checked or not.
			throw sneakyThrow(ex);
		}
	}

	private static final Object createAdvised(final ProductConfigDAOImpl dao, final ProductConfigDTO inDTO, JoinPoint thisJoinPoint, final ExceptionAspect aspectInstance, ProceedingJoinPoint targetPoint) {
		// The DTO comes from the join point's arguments rather than the parameter; they are the
		// same object, since create built the join point from it.
		Object ret = createBody(dao, (ProductConfigDTO) targetPoint.getArgs()[0], targetPoint);
		if (ret != null && !(ret instanceof NodeDTO) && !(ret instanceof CredentialDTO)) {
			boolean isUser = ret instanceof UserDTO;
		}
		// createBody's result is returned unchanged for create to cast back to Long.
		return ret;
	}

	/**
	 * Same reporting pattern as createBody, around updateX.
	 */
	private static final void updateBody(final ProductConfigDAOImpl dao, final ProductConfigDTO inDTO, JoinPoint thisJoinPoint) {
		try {
			try {
				dao.updateX(inDTO);
			} catch (Exception exc) {
				ExceptionAspect.aspectOf().afterThrow(thisJoinPoint, exc);
				throw exc;
			}
			if (ExceptionAspect.afterReturnPointcut(thisJoinPoint)) {
				ExceptionAspect.aspectOf().afterReturn(thisJoinPoint);
			}
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	private static final Object updateAdvised(final ProductConfigDAOImpl dao, final ProductConfigDTO inDTO, JoinPoint thisJoinPoint, final ExceptionAspect aspectInstance, ProceedingJoinPoint targetPoint) {
		Object ret = null;
		// update has no result, so this helper returns null.
		updateBody(dao, (ProductConfigDTO) targetPoint.getArgs()[0], targetPoint);
		if (ret != null && !(ret instanceof NodeDTO) && !(ret instanceof CredentialDTO)) {
			boolean isUser = ret instanceof UserDTO;
		}
		return ret;
	}

	/**
	 * An unknown id makes find throw, and that exception passes through afterThrow like any other;
	 * on success convertToDTO builds a new DTO from the entity.
	 */
	private static final ProductConfigDTO readBody(final ProductConfigDAOImpl dao, final Long id, JoinPoint thisJoinPoint) {
		try {
			ProductConfigDTO ret;
			try {
				ret = convertToDTO(dao.find(id));
			} catch (Exception exc) {
				ExceptionAspect.aspectOf().afterThrow(thisJoinPoint, exc);
				throw exc;
			}
			if (ExceptionAspect.afterReturnPointcut(thisJoinPoint)) {
				ExceptionAspect.aspectOf().afterReturn(thisJoinPoint);
			}
			return ret;
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	private static final Object readAdvised(final ProductConfigDAOImpl dao, final Long id, JoinPoint thisJoinPoint, final ExceptionAspect aspectInstance, ProceedingJoinPoint targetPoint) {
		// The id comes from the join point's arguments, which read built from the same value.
		Object ret = readBody(dao, (Long) targetPoint.getArgs()[0], targetPoint);
		if (ret != null && !(ret instanceof NodeDTO) && !(ret instanceof CredentialDTO)) {
			boolean isUser = ret instanceof UserDTO;
		}
		return ret;
	}

	/**
	 * An unknown id stops at find, before anything is removed; find and deleteProductConfig each
	 * pass through the transaction aspect separately.
	 */
	private static final void deleteBody(final ProductConfigDAOImpl dao, final Long id, JoinPoint thisJoinPoint) {
		try {
			try {
				Productconfig productConfig = dao.find(id);
				dao.deleteProductConfig(productConfig);
			} catch (Exception exc) {
				ExceptionAspect.aspectOf().afterThrow(thisJoinPoint, exc);
				throw exc;
			}
			if (ExceptionAspect.afterReturnPointcut(thisJoinPoint)) {
				ExceptionAspect.aspectOf().afterReturn(thisJoinPoint);
			}
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	private static final Object deleteAdvised(final ProductConfigDAOImpl dao, final Long id, JoinPoint thisJoinPoint, final ExceptionAspect aspectInstance, ProceedingJoinPoint targetPoint) {
		Object ret = null;
		// delete has no result, so this helper returns null after deleteBody.
		deleteBody(dao, (Long) targetPoint.getArgs()[0], targetPoint);
		if (ret != null && !(ret instanceof NodeDTO) && !(ret instanceof CredentialDTO)) {
			boolean isUser = ret instanceof UserDTO;
		}
		return ret;
	}

	/**
	 * Deleting by name fails with XSBNotSupportedException on every call, after afterThrow has
	 * been told; the name is not read.
	 */
	private static final void deleteByNameBody(final ProductConfigDAOImpl dao, final String name, JoinPoint thisJoinPoint) {
		try {
			try {
				throw new XSBNotSupportedException();
			} catch (Exception exc) {
				ExceptionAspect.aspectOf().afterThrow(thisJoinPoint, exc);
				throw exc;
			}
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	private static final Object deleteByNameAdvised(final ProductConfigDAOImpl dao, final String name, JoinPoint thisJoinPoint, final ExceptionAspect aspectInstance, ProceedingJoinPoint targetPoint) {
		Object ret = null;
		// Always ends by propagating the exception thrown in deleteByNameBody.
		deleteByNameBody(dao, (String) targetPoint.getArgs()[0], targetPoint);
		if (ret != null && !(ret instanceof NodeDTO) && !(ret instanceof CredentialDTO)) {
			boolean isUser = ret instanceof UserDTO;
		}
		return ret;
	}

	/**
	 * Reading by name fails the same way as deleting by name: XSBNotSupportedException on every
	 * call, reported to afterThrow first.
	 */
	private static final ProductConfigDTO readByNameBody(final ProductConfigDAOImpl dao, final String name, JoinPoint thisJoinPoint) {
		try {
			try {
				throw new XSBNotSupportedException();
			} catch (Exception exc) {
				ExceptionAspect.aspectOf().afterThrow(thisJoinPoint, exc);
				throw exc;
			}
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	private static final Object readByNameAdvised(final ProductConfigDAOImpl dao, final String name, JoinPoint thisJoinPoint, final ExceptionAspect aspectInstance, ProceedingJoinPoint targetPoint) {
		// readByNameBody never returns, so the exception leaves this helper before the assignment
		// completes.
		Object ret = readByNameBody(dao, (String) targetPoint.getArgs()[0], targetPoint);
		if (ret != null && !(ret instanceof NodeDTO) && !(ret instanceof CredentialDTO)) {
			boolean isUser = ret instanceof UserDTO;
		}
		return ret;
	}

	/**
	 * With no rows it returns an empty ArrayList, not null; with rows each entity is converted in
	 * the order findAllProductconfigs returns them.
	 */
	private static final List listAllBody(final ProductConfigDAOImpl dao, JoinPoint thisJoinPoint) {
		try {
			List<ProductConfigDTO> toReturn = new ArrayList<ProductConfigDTO>();
			try {
				List<Productconfig> productConfigs = Productconfig.findAllProductconfigs(dao.currentSession());
				// Only skips the loop; an empty result still returns the empty list built above.
				if (productConfigs.isEmpty() == false) {
					for (Productconfig productConfig : productConfigs) {
						toReturn.add(convertToDTO(productConfig));
					}// end of for loop
				}
			} catch (Exception exc) {
				ExceptionAspect.aspectOf().afterThrow(thisJoinPoint, exc);
				throw exc;
			}
			if (ExceptionAspect.afterReturnPointcut(thisJoinPoint)) {
				ExceptionAspect.aspectOf().afterReturn(thisJoinPoint);
			}
			return toReturn;
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	private static final Object listAllAdvised(final ProductConfigDAOImpl dao, JoinPoint thisJoinPoint, final ExceptionAspect aspectInstance, ProceedingJoinPoint targetPoint) {
		// Passes the proceeding join point through, so the body's hooks report the listAll join
		// point.
		Object ret = listAllBody(dao, targetPoint);
		if (ret != null && !(ret instanceof NodeDTO) && !(ret instanceof CredentialDTO)) {
			boolean isUser = ret instanceof UserDTO;
		}
		return ret;
	}

	/**
	 * Runs the named query Productconfig.findByProductConfigType with type bound to the type
	 * parameter and converts each match; no match gives an empty list.
	 */
	private static final List listByTypeBody(final ProductConfigDAOImpl dao, final String type, JoinPoint thisJoinPoint) {
		try {
			List<ProductConfigDTO> toReturn = new ArrayList<ProductConfigDTO>();
			try {
				TypedQuery<Productconfig> query = dao.createNamedQuery("Productconfig.findByProductConfigType", Productconfig.class);
				TypedQuery<Productconfig> typedQuery;
				try {
					typedQuery = query.setParameter("type", type);
				} catch (RuntimeException exc) {
					// The RuntimeException first goes to Spring's JPA exception translator aspect,
					// which may throw its own translated exception; if that call returns, the
					// original is rethrown and also reaches afterThrow below.
					JpaExceptionTranslatorAspect.aspectOf()
							.ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(exc);
					throw exc;
				}
				List<Productconfig> productConfigs;
				try {
					productConfigs = typedQuery.getResultList();
				} catch (RuntimeException exc) {
					// Same translation step for failures while running the query.
					JpaExceptionTranslatorAspect.aspectOf()
							.ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(exc);
					throw exc;
				}
				if (productConfigs.isEmpty() == false) {
					for (Productconfig productConfig : productConfigs) {
						toReturn.add(convertToDTO(productConfig));
					}// end of for loop
				}
			} catch (Exception exc) {
				ExceptionAspect.aspectOf().afterThrow(thisJoinPoint, exc);
				throw exc;
			}
			if (ExceptionAspect.afterReturnPointcut(thisJoinPoint)) {
				ExceptionAspect.aspectOf().afterReturn(thisJoinPoint);
			}
			return toReturn;
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	private static final Object listByTypeAdvised(final ProductConfigDAOImpl dao, final String type, JoinPoint thisJoinPoint, final ExceptionAspect aspectInstance, ProceedingJoinPoint targetPoint) {
		// The type comes from the join point's arguments, which listByType built from the same
		// string.
		Object ret = listByTypeBody(dao, (String) targetPoint.getArgs()[0], targetPoint);
		if (ret != null && !(ret instanceof NodeDTO) && !(ret instanceof CredentialDTO)) {
			boolean isUser = ret instanceof UserDTO;
		}
		return ret;
	}

	/**
	 * Reads the global settings from the product config of type GLOBAL. Example: with no such row
	 * a default GlobalConfigDTO is returned; with two rows only the first one the query returns is
	 * copied.
	 */
	private static final GlobalConfigDTO getGlobalConfigBody(final ProductConfigDAOImpl dao, JoinPoint thisJoinPoint) {
		try {
			GlobalConfigDTO ret;
			try {
				GlobalConfigDTO outValue = new GlobalConfigDTO();
				// Goes through the public listByType, so a failure there is reported to afterThrow
				// with listByType's join point and again below with getGlobalConfig's.
				List<ProductConfigDTO> productsConfigs = dao.listByType(ProductConfigDTO.ProductConfigType.GLOBAL.name());
				if (productsConfigs.isEmpty() == false) {
					// copyTo fills outValue from the stored record.
					productsConfigs.get(0).copyTo(outValue);
				}
				ret = outValue;
			} catch (Exception exc) {
				ExceptionAspect.aspectOf().afterThrow(thisJoinPoint, exc);
				throw exc;
			}
			if (ExceptionAspect.afterReturnPointcut(thisJoinPoint)) {
				ExceptionAspect.aspectOf().afterReturn(thisJoinPoint);
			}
			return ret;
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	private static final Object getGlobalConfigAdvised(final ProductConfigDAOImpl dao, JoinPoint thisJoinPoint, final ExceptionAspect aspectInstance, ProceedingJoinPoint targetPoint) {
		// getGlobalConfigBody's DTO is returned unchanged for getGlobalConfig to cast.
		Object ret = getGlobalConfigBody(dao, targetPoint);
		if (ret != null && !(ret instanceof NodeDTO) && !(ret instanceof CredentialDTO)) {
			boolean isUser = ret instanceof UserDTO;
		}
		return ret;
	}

	/**
	 * Chooses by id: an id of 7 updates the existing row, while a null, 0 or negative id creates a
	 * new one. GlobalConfigDTO is accepted where ProductConfigDTO is expected, so the same field
	 * mapping applies.
	 */
	private static final void updateGlobalConfigBody(final ProductConfigDAOImpl dao, final GlobalConfigDTO globalConfigDTO, JoinPoint thisJoinPoint) {
		try {
			try {
				Long id = globalConfigDTO.getId();
				if (id != null && id > 0) {
					// A positive id with no matching row makes update throw
					// XSBRecordDoesNotExistException; there is no fallback to create.
					dao.update(globalConfigDTO);
				} else {
					// The id create returns is not stored on globalConfigDTO; getGlobalConfig
					// reads it back from the stored row.
					dao.create(globalConfigDTO);
				}
			} catch (Exception exc) {
				ExceptionAspect.aspectOf().afterThrow(thisJoinPoint, exc);
				throw exc;
			}
			if (ExceptionAspect.afterReturnPointcut(thisJoinPoint)) {
				ExceptionAspect.aspectOf().afterReturn(thisJoinPoint);
			}
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	private static final Object updateGlobalConfigAdvised(final ProductConfigDAOImpl dao, final GlobalConfigDTO globalConfigDTO, JoinPoint thisJoinPoint, final ExceptionAspect aspectInstance, ProceedingJoinPoint targetPoint) {
		Object ret = null;
		// The DTO comes from the join point's arguments; no result is returned.
		updateGlobalConfigBody(dao, (GlobalConfigDTO) targetPoint.getArgs()[0], targetPoint);
		if (ret != null && !(ret instanceof NodeDTO) && !(ret instanceof CredentialDTO)) {
			boolean isUser = ret instanceof UserDTO;
		}
		return ret;
	}

	/**
	 * Touches no data and has no try block, so afterThrow is never called for it; only afterReturn
	 * runs, when its pointcut matches.
	 */
	private static final long getLastChangeTimeBody(final ProductConfigDAOImpl dao, JoinPoint thisJoinPoint) {
		// the last change time is always reported as 0
		long ret = 0;
		if (ExceptionAspect.afterReturnPointcut(thisJoinPoint)) {
			ExceptionAspect.aspectOf().afterReturn(thisJoinPoint);
		}
		return ret;
	}

	private static final Object getLastChangeTimeAdvised(final ProductConfigDAOImpl dao, JoinPoint thisJoinPoint, final ExceptionAspect aspectInstance, ProceedingJoinPoint targetPoint) {
		// Boxes the primitive with Conversions.longObject so it can pass through the advised path
		// as an Object; getLastChangeTime unboxes it again.
		Object ret = Conversions.longObject(getLastChangeTimeBody(dao, targetPoint));
		if (ret != null && !(ret instanceof NodeDTO) && !(ret instanceof CredentialDTO)) {
			boolean isUser = ret instanceof UserDTO;
		}
		return ret;
	}

	/*
	 * Rethrows the given throwable unchanged, without wrapping checked exceptions.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased at run time, so the throwable leaves with its real
		// type. The RuntimeException return type lets callers write throw sneakyThrow(ex), which
		// ends the method for the compiler.
		throw (T) thrown;
	}

	/*
	 * Closures run by the transaction aspect around the transactional methods.
	 */
	public static class CreateXClosure extends AroundClosure {
		public CreateXClosure(Object[] state) {
			super(state);
		}

		@Override
		public Object run(Object[] runArgs) {
			Object[] state = super.state;
			// state is the array built in createX, holding this and the DTO; the DAO is taken from
			// runArgs[0], the object the transaction aspect proceeds with, and the DTO from
			// state[1].
			return createXBody((ProductConfigDAOImpl) runArgs[0], (ProductConfigDTO) state[1]);
		}
	}

	public static class UpdateXClosure extends AroundClosure {
		public UpdateXClosure(Object[] state) {
			super(state);
		}

		@Override
		public Object run(Object[] runArgs) {
			Object[] state = super.state;
			// Same layout as CreateXClosure; returns null because updateXBody has no result.
			updateXBody((ProductConfigDAOImpl) runArgs[0], (ProductConfigDTO) state[1]);
			return null;
		}
	}

	public static class DeleteProductConfigClosure extends AroundClosure {
		public DeleteProductConfigClosure(Object[] state) {
			super(state);
		}

		@Override
		public Object run(Object[] runArgs) {
			Object[] state = super.state;
			// state[1] is the entity that deleteProductConfig was called with.
			deleteProductConfigBody((ProductConfigDAOImpl) runArgs[0], (Productconfig) state[1]);
			return null;
		}
	}

	public static class ListAllClosure extends AroundClosure {
		public ListAllClosure(Object[] state) {
			super(state);
		}

		@Override
		public Object run(Object[] runArgs) {
			Object[] state = super.state;
			// state[1] is the listAll join point created before the transaction, passed on so the
			// exception aspect reports against it.
			return listAllDispatch((ProductConfigDAOImpl) runArgs[0], (JoinPoint) state[1]);
		}
	}

	public static class FindClosure extends AroundClosure {
		public FindClosure(Object[] state) {
			super(state);
		}

		@Override
		public Object run(Object[] runArgs) {
			Object[] state = super.state;
			// state[1] is the id; findBody's entity or its exception is what the transaction
			// aspect sees.
			return findBody((ProductConfigDAOImpl) runArgs[0], (Long) state[1]);
		}
	}

	public static class ListByTypeClosure extends AroundClosure {
		public ListByTypeClosure(Object[] state) {
			super(state);
		}

		@Override
		public Object run(Object[] runArgs) {
			Object[] state = super.state;
			// state holds the DAO, the type and the join point, in the order listByType put them.
			return listByTypeDispatch((ProductConfigDAOImpl) runArgs[0], (String) state[1], (JoinPoint) state[2]);
		}
	}

	private static void initJoinPoints() {
	        // Each static part made by this factory records the source file name and this class.
	        Factory localFactory = new Factory("ProductConfigDAOImpl.java", ProductConfigDAOImpl.class);
	        // Each static part describes a method execution: modifiers, method name, declaring
	        // type, parameter types and names, an empty exception list, the return type and a
	        // trailing number stored with it.
	        deleteProductConfigJoinPoint = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("2", "deleteProductConfig", "com.seldevel.ecx.persistence.hibernate.dao.ProductConfigDAOImpl", "com.seldevel.ecx.persistence.hibernate.entities.Productconfig", "productConfig", "", "void"),160);
	    	createJoinPoint = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("11", "create", "com.seldevel.ecx.persistence.hibernate.dao.ProductConfigDAOImpl", "com.syncsort.dp.xsb.persistence.dto.ProductConfigDTO", "inDTO", "", "java.lang.Long"),60);
	    	createXJoinPoint = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("2", "createX", "com.seldevel.ecx.persistence.hibernate.dao.ProductConfigDAOImpl", "com.syncsort.dp.xsb.persistence.dto.ProductConfigDTO", "inDTO", "", "java.lang.Long"),73);
    	    updateJoinPoint = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("11", "update", "com.seldevel.ecx.persistence.hibernate.dao.ProductConfigDAOImpl", "com.syncsort.dp.xsb.persistence.dto.ProductConfigDTO", "inDTO", "", "void"),88);
    	    updateXJoinPoint = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("2", "updateX", "com.seldevel.ecx.persistence.hibernate.dao.ProductConfigDAOImpl", "com.syncsort.dp.xsb.persistence.dto.ProductConfigDTO", "inDTO", "", "void"),102);
    	    findJoinPoint = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("2", "find", "com.seldevel.ecx.persistence.hibernate.dao.ProductConfigDAOImpl", "java.lang.Long", "id", "", "com.seldevel.ecx.persistence.hibernate.entities.Productconfig"),268);
	        readJoinPoint = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("11", "read", "com.seldevel.ecx.persistence.hibernate.dao.ProductConfigDAOImpl", "java.lang.Long", "id", "", "com.syncsort.dp.xsb.persistence.dto.ProductConfigDTO"),120);
	        deleteJoinPoint = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("11", "delete", "com.seldevel.ecx.persistence.hibernate.dao.ProductConfigDAOImpl", "java.lang.Long", "id", "", "void"),135);
	        readByNameJoinPoint = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("11", "readByName", "com.seldevel.ecx.persistence.hibernate.dao.ProductConfigDAOImpl", "java.lang.String", "name", "", "com.syncsort.dp.xsb.persistence.dto.ProductConfigDTO"),173);
			deleteByNameJoinPoint = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("11", "deleteByName", "com.seldevel.ecx.persistence.hibernate.dao.ProductConfigDAOImpl", "java.lang.String", "name", "", "void"),150);
			listAllJoinPoint = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("11", "listAll", "com.seldevel.ecx.persistence.hibernate.dao.ProductConfigDAOImpl", "", "", "", "java.util.List"),224);
			listByTypeJoinPoint = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("1", "listByType", "com.seldevel.ecx.persistence.hibernate.dao.ProductConfigDAOImpl", "java.lang.String", "type", "", "java.util.List"),287);
			getGlobalConfigJoinPoint = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("1", "getGlobalConfig", "com.seldevel.ecx.persistence.hibernate.dao.ProductConfigDAOImpl", "", "", "", "com.syncsort.dp.xsb.persistence.dto.GlobalConfigDTO"),304);
			updateGlobalConfigJoinPoint = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("1", "updateGlobalConfig", "com.seldevel.ecx.persistence.hibernate.dao.ProductConfigDAOImpl", "com.syncsort.dp.xsb.persistence.dto.GlobalConfigDTO", "globalConfig", "", "void"),316);
			getLastChangeTimeJoinPoint = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("1", "getLastChangeTime", "com.seldevel.ecx.persistence.hibernate.dao.ProductConfigDAOImpl", "", "", "", "long"),326);
			}
}
